package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.metrics.NavPluginPerfMetrics;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Runs events through pre-processing stages, queues them, and hands batches
 * of queued events to the post-processing stages on a background thread.
 */
public class AuditEventPipeline {
  @VisibleForTesting
  static final String CONF_FILE_NAME = "navigator.client.properties";

  @VisibleForTesting
  static final String CONF_DIR_PROP = "navigator.config.dir";

  private static final long DEFAULT_TIMEOUT = 5000;
  private static final Logger LOG = Logger.getLogger(AuditEventPipeline.class);

  private final File configFile;
  private final Thread pipeline;
  private final PreProcessor[] preStages;
  private final PostProcessor[] postStages;
  /**
   * The queue sits in an AtomicReference so loadConfig can swap in a resized queue while producer
   * threads keep offering to whichever queue is current.
   */
  private final AtomicReference<BlockingQueue<Object>> eventQueue;
  /**
   * One permit per event offered but not yet removed by the post stages. It starts at zero, so the
   * pipeline thread's tryAcquire blocks until enough events are queued.
   */
  private final Semaphore queueSize;
  private int minimumBatchSize;
  private int maxQueueSize;
  private QueuePolicy queuePolicy;
  private final AtomicBoolean shutdownFlag;
  private final ShutdownHook shutdownHook;

  private String roleType;
  private long configLastModified;
  private long timeoutMs;
  private volatile boolean isRunning;
  private volatile boolean forceTimeout;
  private final NavPluginPerfMetrics perfMetrics;
  private volatile boolean inDropMode;

  /**
   * Instantiates a processing pipeline with the given configuration.
   *
   * @param configFile The configuration file.
   * @param preStages The pre-processing stages.
   * @param postStages The post-processing stages.
   */
  public AuditEventPipeline(File configFile,
      PreProcessor[] preStages, PostProcessor[] postStages,
      ShutdownHook shutdownHook,
      NavPluginPerfMetrics metrics) {
    this.configFile = configFile;
    this.eventQueue = new AtomicReference<BlockingQueue<Object>>();
    this.queueSize = new Semaphore(0);
    this.isRunning = true;
    this.preStages = preStages;
    this.postStages = postStages;
    this.timeoutMs = DEFAULT_TIMEOUT;
    this.configLastModified = -1;
    this.shutdownFlag = new AtomicBoolean();
    this.shutdownHook = shutdownHook;
    this.perfMetrics = metrics;
    // Config is loaded before the thread starts, so the queue exists before run() or feedEvent can
    // read it.
    loadConfig(true);

    Runnable task = new Runnable() {
      @Override
      public void run() {
        AuditEventPipeline.this.run();
      }
    };

    this.pipeline = new Thread(task, AuditEventPipeline.class.getName());
    // Daemon, so a pipeline that is never stopped does not keep the JVM alive.
    pipeline.setDaemon(true);
    pipeline.start();
    inDropMode = false;
  }

  /**
   * Customizes the timeout of the pipeline. The pipeline will call the
   * timeout hooks of each stage if the minimum batch size is not reached
   * within this many milliseconds.
   */
  public void setTimeout(long value) {
    this.timeoutMs = value;
  }

  /**
   * Feeds event into the queue managed by the pipeline. Calls the pre-event
   * method for each stage of the pipeline in the order specified.
   * If this stage thinks the event should be dropped, then the method
   * returns. Otherwise, the event is queued up and the pipeline thread is
   * signaled.
   * If the queue is full, the configured queue policy decides whether the
   * event is dropped or the pipeline is shut down.
   */
  public void feedEvent(Object event) {
    // After stop or shutdown, events are discarded without any stage seeing them.
    if (!isRunning) {
      return;
    }

    // Pre-process the event, if needed.
    for (PreProcessor p : preStages) {
      try {
        event = p.onEvent(event);
      } catch (Exception e) {
        AuditCounters.getInstance().incrementPipelineExceptions();
        LOG.warn("Exception in pipeline processor.", e);
        event = null;
      }
      // A null from the stage, or from an exception it threw, ends processing here. Only the stage
      // that dropped the event gets onEventDropped.
      if (event == null) {
        p.onEventDropped();
        return;
      }
    }

    perfMetrics.updateEventProductionMeter();

    if (eventQueue.get().offer(event)) {
      // The permit is released only after the offer succeeds, so the pipeline thread never counts
      // an event that is not in the queue yet.
      queueSize.release();
      if (inDropMode) {
        LOG.info("Dropped events " + AuditCounters.getInstance().getQueueFulls());
        inDropMode = false;
      }
      return;
    }

    AuditCounters.getInstance().incrementQueueFulls();
    // queuePolicy comes from loadConfig, which falls back to DROP for an unknown policy name.
    switch (queuePolicy) {
      case DROP:
        if (!inDropMode) {
          LOG.info("Dropping events");
          inDropMode = true;
        }
        break;
      case SHUTDOWN:
        // Shut down the pipeline, so that other calls that are waiting on it
        // stop queuing up work.
        shutdown();
        break;
      default:
        break;
    }
  }

  /**
   * Interrupting wakes the pipeline thread from tryAcquire, and join is retried until that thread
   * has exited. With flush, every event still queued goes to onStop. That includes events the post
   * stages already saw but did not remove. Without flush, onStop gets null. Each stage receives
   * the previous stage's result.
   */
  public void stop(boolean flush) {
    this.isRunning = false;
    this.pipeline.interrupt();

    while (true){
      try {
        this.pipeline.join();
        break;
      } catch (InterruptedException ie) {
        Thread.currentThread().interrupted();
      }
    }

    Object[] events = null;
    if (flush) {
      events = eventQueue.get().toArray();
    }
    for (PostProcessor p : postStages) {
      try {
        events = p.onStop(events, flush);
      } catch (Exception e) {
        AuditCounters.getInstance().incrementPipelineExceptions();
        LOG.warn("Caught exception in pipeline stage callback.", e);
        events = null;
      }
    }
  }

  @VisibleForTesting
  public void fakeTimeout() throws InterruptedException {
    if (!isRunning) return;
    // forceTimeout makes the interrupted run loop take its timeout branch, and that branch
    // notifies on the thread object to release this wait.
    synchronized (pipeline) {
      forceTimeout = true;
      this.pipeline.interrupt();
      pipeline.wait();
      forceTimeout = false;
    }
  }

  @VisibleForTesting
  public int getQueueSize() {
    return eventQueue.get().size();
  }

  private void loadConfig(boolean isFirstCall) {
    // Reloads when the file is newer than the last load, or when a file loaded earlier has
    // vanished. On the first call configLastModified is -1, and File.lastModified returns 0 for a
    // missing file, so defaults still load once. After that a missing file is not reloaded.
    if (configFile.lastModified() > configLastModified ||
        (configLastModified > 0 && !configFile.isFile())) {
      Properties props = new Properties();
      Reader in = null;
      try {
        in = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
        props.load(in);
      } catch (FileNotFoundException fnfe) {
        // Ignore.
      } catch (IOException ioe) {
        LOG.warn("Error loading config file.", ioe);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ioe) {
            LOG.warn("Error closing config file.", ioe);
          }
        }
      }

      // If the file is missing or unreadable, props stay empty and each setting is whatever
      // ClientProperties returns for an absent key.
      minimumBatchSize = ClientProperties.MINIMUM_BATCH_SIZE.getInt(props);
      roleType = ClientProperties.ROLE_TYPE.get(props);

      String policy = ClientProperties.QUEUE_POLICY.get(props);
      try {
        // An unknown policy name makes valueOf throw, and the pipeline then uses DROP.
        queuePolicy = QueuePolicy.valueOf(policy);
      } catch (IllegalArgumentException iae) {
        LOG.warn("Invalid queue policy in config (" + policy + "), " +
            "using default.");
        queuePolicy = QueuePolicy.DROP;
      }

      boolean enableCSVLogging = ClientProperties.ENABLE_CSV_LOGGING.getBoolean(props);
      if (enableCSVLogging) {
        String logDirPath = ClientProperties.CSV_LOG_FILE_DIR_PATH.get(props);
        int loggingInterval = ClientProperties.CSV_LOGGING_INTERVAL.getInt(props);
        perfMetrics.enableLogging(logDirPath, loggingInterval);
      }

      String roleName = ClientProperties.ROLE_NAME.get(props);
      // The plugin id is set only on the first load; later changes to the role name are not
      // applied.
      if (isFirstCall) {
        AuditCounters.getInstance().setPluginId(roleName);
      }

      int maxSize = ClientProperties.MAX_QUEUE_SIZE.getInt(props);
      // The queue is rebuilt only on the first load or when the size changes. A size of zero or
      // less means unbounded.
      if (eventQueue.get() == null || maxSize != maxQueueSize) {
        maxQueueSize = maxSize;
        BlockingQueue<Object> newQueue;
        if (maxSize <= 0) {
          newQueue = new LinkedBlockingQueue<Object>();
        } else {
          newQueue = new LinkedBlockingQueue<Object>(maxSize);
        }

        BlockingQueue<Object> oldQueue = eventQueue.get();
        eventQueue.set(newQueue);

        // Events move oldest first. Each one leaves the old queue only after the new queue accepts
        // it. When the new queue fills, the rest are dropped, and up to that many permits are
        // taken back so permits keep matching queued events.
        while (oldQueue != null && !oldQueue.isEmpty()) {
          if (!newQueue.offer(oldQueue.peek())) {
            LOG.warn("Warning: reached queue limit on reconfigure, " +
                "dropping " + oldQueue.size() + " events.");
            queueSize.tryAcquire(Math.min(oldQueue.size(), queueSize.availablePermits()));
            break;
          }
          oldQueue.poll();
        }
      }

      for (PreProcessor p : preStages) {
        try {
          p.updateConfig(props);
        } catch(Exception e) {
          AuditCounters.getInstance().incrementPipelineExceptions();
          LOG.warn("Error update pipeline processor config.", e);
        }
      }
      for (PostProcessor p : postStages) {
        try {
          p.updateConfig(props);
        } catch(Exception e) {
          AuditCounters.getInstance().incrementPipelineExceptions();
          LOG.warn("Error update pipeline processor config.", e);
        }
      }
      // Recorded even when reading failed, so the same file version is not re-read at every
      // timeout.
      configLastModified = configFile.lastModified();
    }
  }

  /**
   * Batching loop run on the pipeline thread. Events are read from the head of the queue but
   * removed only by postProcess once every stage succeeds.
   */
  private void run() {
    long currTimeout = -1;
    long lastTimeout = System.currentTimeMillis();
    int lastAvailable = 0;

    while (isRunning) {
      // Waits for whatever remains of timeoutMs since the last real timeout. For example, with
      // 5000 ms and 3000 elapsed it waits 2000; if more than 5000 has elapsed it waits a full
      // 5000.
      long elapsed = System.currentTimeMillis() - lastTimeout;
      if (elapsed >= timeoutMs) {
        currTimeout = timeoutMs;
      } else {
        currTimeout = timeoutMs - elapsed;
      }
      int available = 0;
      boolean acquired = false;
      try {
        // Events kept from a failed batch are still at the head of the queue and still hold
        // permits, so the wait adds them on. With a minimum of 100 and 30 retained, it waits for
        // 130 permits.
        int waitForBatchSize = minimumBatchSize + lastAvailable;
        acquired = queueSize.tryAcquire(waitForBatchSize, currTimeout,
            TimeUnit.MILLISECONDS);
        if (acquired) {
          available = waitForBatchSize;
        }
      } catch (InterruptedException ie) {
        Thread.interrupted();
        if (!isRunning) {
          return;
        }
      }

      // Takes every other permit as well, so the batch covers everything queued at this moment.
      available += queueSize.drainPermits();
      lastAvailable = available;

      Object[] events = null;
      if (available > 0) {
        events = new Object[available];
        Iterator<Object> it = eventQueue.get().iterator();
        for (int i = 0; i < available; i++) {
          events[i] = it.next();
        }
      }

      /*
       * Process accumulated events only if semaphore acquired
       * Processing may not necessarily remove items from the queue.
       */
      if (acquired && events != null) {
        lastAvailable = postProcess(events, available, false);
      }

      // If the batch size was not reached in time, trigger the timeout hook.
      if (!acquired) {
        loadConfig(false);
        lastAvailable = postProcess(events, available, true);

        // Forced timeouts leave the timer alone and wake the thread blocked in fakeTimeout.
        if (!forceTimeout) {
          lastTimeout = System.currentTimeMillis();
        } else {
          synchronized (pipeline) {
            pipeline.notifyAll();
          }
        }
      }
    }
  }

  /**
   * Each stage gets the previous stage's output. On the event path, a null or empty result ends
   * the chain; on the timeout path every stage runs. If any stage throws, the permits are restored
   * once, the events stay queued, and the batch size is returned so the next wait counts them.
   * Otherwise the batch is polled off and 0 is returned.
   */
  private int postProcess(Object[] events, int available, boolean timeout) {
    boolean drainQueue = true;
    int lastAvailable = available;
    for (PostProcessor p : postStages) {
      try {
        events = timeout ? p.onTimeout(events) : p.onEvent(events);
      } catch (Exception e) {
        LOG.warn("Caught exception in pipeline stage callback.", e);
        // Exception in pipeline processing - do not remove the currently
        // available items from the queue.
        if (drainQueue) {
          queueSize.release(available);
        }
        drainQueue = false;
        events = null;
      }
      if (timeout || (events != null && events.length != 0)) {
        continue;
      }
      break;
    }

    if (drainQueue) {
      // No stage failed; remove all elements that passed through the
      // pipeline.
      for (int i = 0; i < available; i++) {
        eventQueue.get().poll();
      }
      lastAvailable = 0;
    }
    return lastAvailable;
  }

  private void shutdown() {
    // Only the first of several producers hitting a full queue stops the pipeline and calls the
    // hook.
    if (!shutdownFlag.compareAndSet(false, true)) {
      // Shut down hook already called.
      return;
    }
    LOG.fatal("Audit event queue is full, requesting process shutdown.");
    // Queued events are not flushed on this path.
    stop(false);
    shutdownHook.shutdown(roleType);
  }

  public File getConfigFile() {
    return configFile;
  }

  /**
   * Hook that allows a pipeline stage to perform custom processing when an
   * event is generated.
   */
  public interface PreProcessor {
    Object onEvent(Object event);
    void onEventDropped();
    void updateConfig(Properties props);
  }

  /**
   * Hook that allows a pipeline stage to process batches of queued events,
   * timeouts and pipeline shutdown. Each call returns the events to pass on
   * to the next stage.
   */
  public interface PostProcessor {
    Object[] onEvent(Object[] events);
    Object[] onTimeout(Object[] event);
    Object[] onStop(Object[] events, boolean flush);
    void updateConfig(Properties props);
  }

  /**
   * Hook for pipeline instances to register for a shutdown callback.
   */
  public interface ShutdownHook {
    void shutdown(String roleType);
  }
}
