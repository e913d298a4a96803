package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.audit.metrics.NavPluginPerfMetrics;
import com.wellerix.navigator.ipc.AvroHBaseAuditEvent;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.ipc.RequestContext;
import org.apache.hadoop.hbase.security.User;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;

/**
 * Class that handles writing hbase audit events.
 *
 * It will receive events from hbase, create audit events, and hand them over to the
 * AuditEventPipeline.
 */
class HBaseAuditPipeline {

  private static final Logger LOG = Logger.getLogger(HBaseAuditPipeline.class);

  /**
   * A single instance per process, guarded by the class lock in getInstance.
   */
  private static HBaseAuditPipeline instance;

  private final AtomicReference<String> serviceName;
  private AuditEventPipeline pipeline;

  /**
   * The first caller's config file fixes the pipeline. A later call with another file throws
   * IllegalStateException from checkState.
   */
  public static synchronized HBaseAuditPipeline getInstance(File configFile) {
    if (instance == null) {
      // Assigned before the pipeline is built, so its serviceName holder can be shared with
      // ServiceNameUpdateStage.
      instance = new HBaseAuditPipeline();
      instance.pipeline = AuditPipeline.setUpProcessingPipeline(configFile,
          new HBaseShutdownHook(),
          new AuditPipeline.ServiceNameUpdateStage(instance.serviceName),
          new HBaseAuditParserStage());
    } else {
      // Make sure we don't get different configuration files.
      Preconditions.checkState(instance.pipeline.getConfigFile().equals(configFile));
    }
    return instance;
  }

  // Private constructor to avoid multiple HBaseAuditPipeline instances.
  private HBaseAuditPipeline() {
    this.serviceName = new AtomicReference<String>();
  }

  /** Returns the AuditEventPipeline instance to be used as an appender. */
  public AuditEventPipeline getProcessingPipeline() {
    return pipeline;
  }

  /** Constructor used by unit tests. */
  @VisibleForTesting
  HBaseAuditPipeline(String serviceName, AuditEventPipeline.ShutdownHook shutDownHook,
      AuditEventPipeline.PreProcessor... preStages) {
    this.serviceName = new AtomicReference<String>(serviceName);
    // Test pipelines have no post-processors, so events are not uploaded.
    this.pipeline = new AuditEventPipeline(
        new File(""),
        preStages, new AuditEventPipeline.PostProcessor[0],
        shutDownHook,
        new NavPluginPerfMetrics());
  }

  /** Stops the audit plugin pipeline. */
  void stop() {
    pipeline.stop(true);
  }

  /**
   * Processes any hbase method event.
   *
   * @param operation The operation.
   * @param table Table name. This couldn't be null.
   * @param familyMap Map of column family-to-column qualifier sets.
   * @throws IOException
   */
  void processEvent(HBaseOperations operation, byte[] table,
      Map<byte[], NavigableSet<byte[]>> familyMap) throws IOException {
    // Emits one event per qualifier. A null set means the whole family, and a null map means the
    // whole table. For example, {cf1:[a,b], cf2:null} gives three events: cf1:a, cf1:b and cf2. An
    // empty set gives none for that family.
    if (familyMap != null) {
      for (Map.Entry<byte[], NavigableSet<byte[]>> entry: familyMap.entrySet()) {
        // Either the value is null which means all family, or the value is a set of columns.
        if (entry.getValue() != null) {
          for (byte[] qualifier : entry.getValue()) {
            processSingleEvent(operation, table, entry.getKey(), qualifier);
          }
        } else {
          processSingleEvent(operation, table, entry.getKey(), null);
        }
      }
    } else {
      // Whole table
      processSingleEvent(operation, table, null, null);
    }
  }

  /**
   * Processes put/delete events.
   *
   * @param operation The operation.
   * @param table Table name. This couldn't be null.
   * @param familyMap Map of column family-to-column qualifier sets.
   * @throws IOException
   */
  void processMutationEvent(HBaseOperations operation, byte[] table,
      Map<byte[], List<KeyValue>> familyMap) throws IOException {
    if (familyMap != null) {
      for (Map.Entry<byte[], List<KeyValue>> entry: familyMap.entrySet()) {
        // Either the value is null which means all family, or the value is a set of columns.
        if (entry.getValue() != null) {
          // One event per KeyValue, so two cells with the same qualifier give two events.
          for (KeyValue keyValue : entry.getValue()) {
            processSingleEvent(operation, table, entry.getKey(), keyValue.getQualifier());
          }
        } else {
          processSingleEvent(operation, table, entry.getKey(), null);
        }
      }
    } else {
      // Whole table
      processSingleEvent(operation, table, null, null);
    }
  }

  /**
   * Processes increment events.
   *
   * @param operation The operation.
   * @param table Table name. This couldn't be null.
   * @param familyMap Map of column family-to-column qualifier sets.
   * @throws IOException
   */
  void processIncrementEvent(HBaseOperations operation, byte[] table,
      Map<byte[], NavigableMap<byte[], Long>> familyMap) throws IOException {
    if (familyMap != null) {
      for (Map.Entry<byte[], NavigableMap<byte[], Long>> entry: familyMap.entrySet()) {
        // Either the value is null which means all family, or the value is a set of columns.
        if (entry.getValue() != null) {
          // Only qualifier keys are audited; increment amounts are ignored.
          for (byte[] qualifier : entry.getValue().keySet()) {
            processSingleEvent(operation, table, entry.getKey(), qualifier);
          }
        } else {
          processSingleEvent(operation, table, entry.getKey(), null);
        }
      }
    } else {
      // Whole table
      processSingleEvent(operation, table, null, null);
    }
  }


  /**
   * Processes table family event.
   *
   * @param operation The operation.
   * @param table Table name. This couldn't be null.
   * @param family Column family name.
   */
  void processSingleEvent(HBaseOperations operation, byte[] table, byte[] family)
      throws IOException {
    processSingleEvent(operation, table, family, null);
  }

  /**
   * Processes table family column event.
   *
   * @param operation The operation.
   * @param table Table name. This couldn't be null.
   * @param family Column family name.
   * @param qualifier Column qualifier name.
   */
  void processSingleEvent(HBaseOperations operation, byte[] table, byte[] family,
      byte[] qualifier) throws IOException {
    // Until a service name is set, events are dropped and logged only at debug level.
    String serviceName = this.serviceName.get();
    if (serviceName != null) {
      User user = null;
      InetAddress ipAddress = null;

      // If the RequestContext is not set, just leave the username field blank.
      RequestContext ctx = RequestContext.get();
      if (ctx != null) {
        user = ctx.getUser();
        ipAddress = ctx.getRemoteAddress();
      }
      UserInfo userInfo = new UserInfo((user != null) ? user.toString() : null);
      try {
        // Events built here are always marked allowed. The time is taken when the event is
        // processed, not from the request.
        AvroHBaseAuditEvent event = AvroHBaseAuditEvent.newBuilder()
            .setAllowed(true)
            .setServiceName(serviceName)
            .setUsername(userInfo.getUsername())
            .setImpersonator(userInfo.getImpersonator())
            .setIpAddress(ipAddress != null ? ipAddress.getHostAddress() : null)
            .setEventTime(System.currentTimeMillis())
            .setTableName(toString(table))
            .setFamily(toString(family))
            .setQualifier(toString(qualifier))
            .setOperation(operation.getName())
            .build();
        pipeline.feedEvent(event);
      } catch (IllegalStateException ise) {
        throw new AuditQueueFullException(ise);
      } catch (Exception e) {
        // If there's any other problem just log it; it would be bad to break
        // the hosting process if, for instance, the event couldn't be parsed.
        LOG.warn("Error writing audit event.", e);
      }
    } else {
      LOG.debug("Null service name, dropping audit event.");
    }
  }

  private String toString(byte[] bytes) {
    // Bytes.toString decodes the bytes as UTF-8.
    return (bytes != null ? Bytes.toString(bytes) : null);
  }

}
