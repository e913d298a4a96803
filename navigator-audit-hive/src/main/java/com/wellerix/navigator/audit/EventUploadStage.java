package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.metrics.NavPluginPerfMetrics;
import com.wellerix.navigator.ipc.AvroAuditCounters;
import com.wellerix.navigator.ipc.AvroAuditEvent;
import com.wellerix.navigator.ipc.NavigatorIPC;
import com.wellerix.navigator.ipc.WAERequest;
import com.wellerix.navigator.ipc.WAEResponse;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import org.apache.avro.AvroRemoteException;
import org.apache.avro.ipc.HttpTransceiver;
import org.apache.avro.ipc.specific.SpecificRequestor;
import org.apache.log4j.Logger;

/**
 * Post-processor that takes an array of audit events and uploads them to
 * the Cloudera Navigator server.
 */
public class EventUploadStage implements AuditEventPipeline.PostProcessor {

  final private static Logger LOG = Logger.getLogger(
      EventUploadStage.class);

  private String serverUrl;
  private String serviceName;
  private NavigatorIPC proxy;
  private HttpTransceiver client;
  private int ioTimeoutMs;
  /**
   * Starts with no permits. Every upload attempt that reaches the send releases exactly one permit
   * on each exit path, so waitForIO blocks until that attempt ends.
   */
  private final Semaphore notifySemaphore = new Semaphore(0);

  private final NavPluginPerfMetrics perfMetrics;

  public EventUploadStage(NavPluginPerfMetrics perfMetrics) {
    this.perfMetrics = perfMetrics;
  }

  /**
   * Returns the same array so later post-processors see the events unchanged. An upload failure
   * surfaces as a RuntimeException.
   */
  public Object[] onEvent(Object[] eventArray) {
    processEvents(eventArray);
    return eventArray;
  }

  public Object[] onStop(Object[] eventArray, boolean dumpEventQueue) {
    if (dumpEventQueue) {
      // Upload all the remaining events.
      processEvents(eventArray);
    }
    shutdown();
    return eventArray;
  }

  public Object[] onTimeout(Object[] eventArray) {
    processEvents(eventArray);
    return eventArray;
  }

  public void updateConfig(Properties props) {
    synchronized (this) {
      String newUrl = ClientProperties.SERVER_URL.get(props);
      // The connection is dropped only when the URL changes, including to or from null. A changed
      // timeout alone keeps the current client until it is next closed.
      if ((newUrl != null && !newUrl.equals(serverUrl)) || (newUrl == null && serverUrl != null)) {
        shutdown();
      }
      this.serverUrl = newUrl;
      this.serviceName = ClientProperties.SERVICE_NAME.get(props);
      if (this.serviceName == null) {
        LOG.warn("No service name configured.");
      }
      this.ioTimeoutMs = ClientProperties.SERVER_IO_TIMEOUT.getInt(props);
    }
  }

  /**
   * Processes an array of audit events, adding counters if necessary, and make
   * a single RPC call to the server.
   */
  private void processEvents(Object[] events) {
    List<AvroAuditEvent> avroEvents;
    // A null array counts as empty, so counters can still be sent on their own.
    int numEvents = (events == null) ? 0 : events.length;

    avroEvents = new ArrayList(numEvents);
    for (int i = 0; i < numEvents; i++) {
      avroEvents.add(AvroAuditEvent.newBuilder().setEvent(events[i]).build());
    }

    AvroAuditCounters avroCounters =
        AuditCounters.getInstance().getAvroAuditCounters(perfMetrics);
    // No request is made here and no permit is released, so waitForIO keeps blocking.
    if (numEvents == 0 && avroCounters == null) {
      // Nothing to do.
      return;
    }

    WAERequest req = WAERequest.newBuilder()
        .setServiceName(serviceName)
        .setEvents(avroEvents)
        .setCounters(avroCounters)
        .build();

    // Make sure the semaphore is at 0 at this point. It is released once the
    // call completes, whether it succeeded or not.
    notifySemaphore.drainPermits();
    boolean ok = false;
    // The lock serializes uploads with each other and with updateConfig, so client and proxy are
    // not replaced during a call.
    synchronized (this) {
      try {
        WAEResponse response = trySend(req);
        ok = response.getSuccess();
      } catch (AvroRemoteException are) {
        if (are.getCause() instanceof InterruptedException) {
          // Reissue the interrupt signal.
          Thread.currentThread().interrupt();
        }

        // Closing the client makes the next trySend open a fresh connection.
        shutdown();

        perfMetrics.updateFailedRequestsCounter();

        notifySemaphore.release();

        throw new RuntimeException("Error sending events to Navigator server", are);
      } catch (IOException ioe) {
        // This is normal if the server is unavailable; should be handled by the caller.
        shutdown();

        perfMetrics.updateFailedRequestsCounter();

        notifySemaphore.release();
        throw new RuntimeException("Error sending events to Navigator server", ioe);
      }
    }

    // A response with success false counts as a failure but keeps the connection open.
    if (!ok) {
      perfMetrics.updateFailedRequestsCounter();

      notifySemaphore.release();
      throw new RuntimeException("Error sending events to Navigator server");
    }

    notifySemaphore.release();
    perfMetrics.updateEventConsumptionMeter(numEvents);
  }

  /**
   * Close errors are ignored because the client is discarded either way. Proxy is cleared with it
   * so both are recreated together.
   */
  private void shutdown() {
    if (client != null) {
      try {
        client.close();
      } catch (Exception e) {
        // ignored
      }
      client = null;
    }
    this.proxy = null;
  }

  /**
   * Waits until an upload attempt completes. Used by tests to synchronize state.
   */
  @VisibleForTesting
  void waitForIO() throws InterruptedException {
    notifySemaphore.acquire();
  }

  /**
   * Tries to upload a single batch of events to the server, blocking the current thread
   * until the call's response is received.
   */
  private WAEResponse trySend(WAERequest request) throws IOException {
    // Connects lazily, using the URL and timeout current at the time of the first send after a
    // shutdown.
    if (client == null) {
      client = new HttpTransceiver(new URL(serverUrl));
      client.setTimeout(ioTimeoutMs);
      proxy = SpecificRequestor.getClient(NavigatorIPC.class, client);
    }
    // Records the batch size before the call, so failed attempts are counted too.
    perfMetrics.updateSentEventsHistogram(request.getEvents().size());
    return proxy.writeAuditEvents(request);
  }
}
