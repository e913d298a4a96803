package com.wellerix.navigator.audit;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton that exposes various counters across the navigator client library in the process
 * in which the library is loaded.  Plugins should call the appropriate call relating to the
 * counter instead of maintaining their own counter.
 *
 * The {@linkplain AuditCounters} also manages a per-process thread that writes these
 * counters to a metrics file in the configured audit log directory.
 * See {@link #initFromConfig(String, long)} for details.  There may be multiple
 * pipelines staring up within the same VM.  Hence, the metrics file may get initialized
 * multiple times from config as new pipelines get loaded and old pipelines get reloaded.
 */
public final class AuditCounters {

  /**
   * Separates the key=value lines of the metrics file, so line endings follow the platform.
   */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /** Number of parse errors. */
  static final String AUDIT_PLUGIN_PARSE_ERRORS = "audit_plugin_parse_errors";

  /** Number of audits filtered. */
  static final String AUDITS_PLUGIN_FILTERED = "audit_plugin_filtered";

  /** Number of audits coalesced. */
  static final String AUDITS_PLUGIN_COALESCED = "audit_plugin_coalesced";

  /** Number of audits generated from the plugin all way through the pipeline. */
  static final String AUDIT_PLUGIN_EVENTS = "audit_plugin_events";

  /** Exception counters. */
  static final String AUDIT_PLUGIN_EXCEPTIONS = "audit_plugin_exceptions";

  private static final Logger LOG = LoggerFactory.getLogger(AuditCounters.class);
  private static final ThrottlingLogger THROTTLED_LOG = new ThrottlingLogger(LOG, Duration.standardMinutes(10));

  /**
   * Eagerly created, so every caller in the process shares one set of counters.
   */
  private static final AuditCounters INSTANCE = new AuditCounters();

  /** Executor on which metrics for all pipelines within this process are written to disk. */
  private ScheduledExecutorService metricsWriteExecutor = null;

  /**
   * Atomic so that increments from concurrent pipeline threads are never lost; toString yields the
   * plain decimal value written to the file.
   */
  private final AtomicLong parseErrors = new AtomicLong();
  private final AtomicLong auditFilters = new AtomicLong();
  private final AtomicLong coalesces = new AtomicLong();
  private final AtomicLong pipelineExceptions = new AtomicLong();
  private final AtomicLong auditEvents = new AtomicLong();

  /** The directory where audit metrics and audit logs are stored. */
  private String auditDir;

  /** How often to write metrics to disk. */
  private long metricsWriteInterval = 60000;

  private AuditCounters() {

  }

  public static AuditCounters getInstance() {
    return INSTANCE;
  }

  public void incrementParseErrors() {
    parseErrors.incrementAndGet();
  }

  /**
   * Return the parse errors.  This method is here for unit tests.
   */
  @VisibleForTesting
  public long getParseErrors() {
    return this.parseErrors.get();
  }

  public void incrementAuditFilters() {
    auditFilters.incrementAndGet();
  }

  /**
   * Return the audit filters.  This method is here for unit tests.
   */
  @VisibleForTesting
  public long getAuditFilters() {
    return this.auditFilters.get();
  }

  public void incrementCoalesces() {
    coalesces.incrementAndGet();
  }

  /**
   * Return the coalesces.  This method is here for unit tests.
   */
  @VisibleForTesting
  public long getCoalesces() {
    return this.coalesces.get();
  }

  public void incrementPipelineExceptions() {
    pipelineExceptions.incrementAndGet();
  }

  /**
   * Return the pipeline exceptions.  This method is here for unit tests.
   */
  @VisibleForTesting
  public long getPipelineExceptions() {
    return this.pipelineExceptions.get();
  }

  public void incrementAuditEvents() {
    auditEvents.incrementAndGet();
  }

  /**
   * Return the audit events.  This method is here for unit tests.
   */
  @VisibleForTesting
  public long getAuditEvents() {
    return this.auditEvents.get();
  }

  /**
   * For unit tests.  Resets all the internal state.
   */
  @VisibleForTesting
  public void reset() {
    this.parseErrors.set(0);
    this.auditFilters.set(0);
    this.coalesces.set(0);
    this.pipelineExceptions.set(0);
    this.auditEvents.set(0);
  }

  /**
   * Write metrics to a file in the audit directory.  Package protected for unit tests.
   */
  @VisibleForTesting
  void writeMetrics() {
    // Throwable is caught because an exception escaping a scheduleWithFixedDelay task would cancel
    // every later run.
    try {
      // Fails while no audit directory is configured; the resulting exception is only logged,
      // throttled to once per ten minutes.
      Preconditions.checkState(auditDir != null);

      // A HashMap, so line order in the file is not fixed. An example line is
      // "audit_plugin_events=42".
      Map<String, String> metrics = Maps.newHashMap();
      metrics.put(AUDIT_PLUGIN_PARSE_ERRORS, parseErrors.toString());
      metrics.put(AUDITS_PLUGIN_FILTERED, auditFilters.toString());
      metrics.put(AUDITS_PLUGIN_COALESCED, coalesces.toString());
      metrics.put(AUDIT_PLUGIN_EXCEPTIONS, pipelineExceptions.toString());
      metrics.put(AUDIT_PLUGIN_EVENTS, auditEvents.toString());

      String metricsStr = Joiner.on(LINE_SEPARATOR).withKeyValueSeparator("=").join
          (metrics);

      // First write metrics to a temporary file and then rename. For this purpose, multiple
      // threads are not needed since the executor's thread takes care of writing metrics to
      // disk.
      File tmpMetricsFile = writeMetricsToTempFile(metricsStr);
      if (tmpMetricsFile != null) {
        File metricsFile = new File(auditDir, "metrics");
        // Writing to a temp file and renaming means readers never see a half-written metrics file.
        // renameTo's result depends on the platform; a failure is only logged, and the next
        // scheduled run tries again.
        boolean success = tmpMetricsFile.renameTo(metricsFile);
        if (!success) {
          LOG.info(String.format("Unable to rename %s to %s", tmpMetricsFile.getAbsolutePath(),
              metricsFile.getAbsolutePath()));
        }
      }
    } catch (Throwable t) {
      THROTTLED_LOG.error("Unexpected error when writing metrics.", t);
    }

  }

  /**
   * Return a temporary file containing the metrics or null.
   *
   * @return A temporary file containing metrics or null if an error occurred when creating or
   *   writing to the file.
   */
  private File writeMetricsToTempFile(String metrics) {
    File tmpMetricsFile = null;
    try {
      // The temp file is created in the same directory as the target so that the rename stays on
      // one filesystem. Its name starts with "metrics" and ends with ".tmp".
      tmpMetricsFile = File.createTempFile("metrics", null, new File
          (auditDir));
      Files.write(metrics, tmpMetricsFile, Charsets.UTF_8);
      return tmpMetricsFile;
    } catch (IOException ioe) {
      THROTTLED_LOG.error("Unable to write metrics to a temp file.", ioe);
      return null;
    }
  }

  /**
   * Initialize the counters from configuration. This method may get invoked multiple times from
   * within the same VM.  Hence the method needs to be synchronized appropriately.
   */
  public synchronized void initFromConfig(String auditDir, long metricsWriteInterval) {
    // StringUtils.equals treats two nulls as equal, so repeating an unconfigured call is also a
    // no-op.
    if (StringUtils.equals(auditDir, this.auditDir) &&
        metricsWriteInterval == this.metricsWriteInterval) {
      // Directory and write interval has not changed.  Nothing extra to do.
      return;
    }

    // The old writer must fully stop before the fields change, so that it never writes into the
    // new directory. Re-entering the lock here is allowed.
    if (metricsWriteExecutor != null) {
      stopMetricsWriter();
    }

    this.auditDir = auditDir;
    this.metricsWriteInterval = metricsWriteInterval;

    // Fields are stored even for a null directory, so a repeated identical call returns early and
    // the writer stays stopped.
    if (auditDir == null) {
      // Audits are not configured.  Don't write metrics.
      return;
    }

    // A daemon thread, so the writer never keeps the JVM alive.
    metricsWriteExecutor =
        Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat
                ("AuditMetricsWriter").build());
    // The first write happens immediately; each later write starts one interval after the previous
    // one ends. The interval must be positive, or scheduling throws IllegalArgumentException.
    metricsWriteExecutor.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        writeMetrics();
      }
    }, 0, metricsWriteInterval, TimeUnit.MILLISECONDS);
  }

  /**
   * Package protected for unit tests only.
   */
  @VisibleForTesting
  synchronized void stopMetricsWriter() {
    if (metricsWriteExecutor != null) {
      // Lets a write already in progress finish; the periodic task is not run again after
      // shutdown.
      metricsWriteExecutor.shutdown();
      while (true) {
        if (metricsWriteExecutor.isTerminated()) {
          break;
        }
        // Interruption does not end the wait; the loop exits only once the executor has
        // terminated.
        try {
          metricsWriteExecutor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
          // Keep waiting until the executor has terminated.
          continue;
        }
      }
      // Cleared so that the next initFromConfig starts a fresh executor.
      metricsWriteExecutor = null;
    }
  }
}
