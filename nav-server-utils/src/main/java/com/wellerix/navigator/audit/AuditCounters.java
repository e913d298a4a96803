package com.wellerix.navigator.audit;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.wellerix.navigator.shaded.joda.Duration;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metrics keeper. Most API users will be concerned about just four APIs: update
 * counts (such as incrementParseErrors()), initFromConfig(), getInstance() and
 * stopMetricsWriter().
 *
 */
public final class AuditCounters {
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");
  static final String AUDIT_PLUGIN_PARSE_ERRORS = "audit_plugin_parse_errors";
  static final String AUDITS_PLUGIN_FILTERED = "audit_plugin_filtered";
  static final String AUDITS_PLUGIN_COALESCED = "audit_plugin_coalesced";
  static final String AUDIT_PLUGIN_EXCEPTIONS = "audit_plugin_exceptions";
  static final String AUDIT_PLUGIN_EVENTS = "audit_plugin_events";
  private static final Logger LOG = LoggerFactory.getLogger(AuditCounters.class);
  private static final ThrottlingLogger THROTTLED_LOG =
      new ThrottlingLogger(LOG, Duration.standardMinutes(10));

  /**
   * Single shared keeper. The constructor is private, so every count goes through this instance.
   */
  private static final AuditCounters INSTANCE = new AuditCounters();
  /**
   * Null whenever no writer is running. It only changes while the instance lock is held.
   */
  private ScheduledExecutorService metricsWriteExecutor = null;

  // Directory where metrics are written periodically
  private String auditDir;
  // Metrics are written each interval milliseconds.
  private long metricsWriteInterval = 60000;

  // Counters
  private final AtomicLong parseErrors = new AtomicLong();
  private final AtomicLong auditFilters = new AtomicLong();
  private final AtomicLong coalesces = new AtomicLong();
  private final AtomicLong pipelineExceptions = new AtomicLong();
  private final AtomicLong auditEvents = new AtomicLong();

  private AuditCounters() {
  }

  public static AuditCounters getInstance() {
    return INSTANCE;
  }

  public void incrementParseErrors() {
    parseErrors.incrementAndGet();
  }

  @VisibleForTesting
  public long getParseErrors() {
    return parseErrors.get();
  }

  public void incrementAuditFilters() {
    auditFilters.incrementAndGet();
  }

  @VisibleForTesting
  public long getAuditFilters() {
    return auditFilters.get();
  }

  public void incrementCoalesces() {
    coalesces.incrementAndGet();
  }

  @VisibleForTesting
  public long getCoalesces() {
    return coalesces.get();
  }

  public void incrementPipelineExceptions() {
    pipelineExceptions.incrementAndGet();
  }

  @VisibleForTesting
  public long getPipelineExceptions() {
    return pipelineExceptions.get();
  }

  public void incrementAuditEvents() {
    auditEvents.incrementAndGet();
  }

  @VisibleForTesting
  public long getAuditEvents() {
    return auditEvents.get();
  }

  @VisibleForTesting
  public void reset() {
    parseErrors.set(0);
    auditFilters.set(0);
    coalesces.set(0);
    pipelineExceptions.set(0);
    auditEvents.set(0);
  }

  /**
   * Writes current metrics to a file in the audit log directory. We do this by
   * first writing the metrics to a temporary file in the log directory, and
   * then doing a rename of the temporary file to the metrics file.
   */
  @VisibleForTesting
  void writeMetrics() {
    try {
      // A null directory throws here and is caught below, so no exception escapes a run. An
      // escaped exception would cancel all later scheduled runs.
      Preconditions.checkState(auditDir != null);
      // HashMap order is unspecified, so the key=value lines (e.g. audit_plugin_events=42) may
      // come in any order. Counters are read one at a time, so the values are not one consistent
      // snapshot.
      Map<String, String> metrics = Maps.newHashMap();
      metrics.put(AUDIT_PLUGIN_PARSE_ERRORS, parseErrors.toString());
      metrics.put(AUDITS_PLUGIN_FILTERED, auditFilters.toString());
      metrics.put(AUDITS_PLUGIN_COALESCED, coalesces.toString());
      metrics.put(AUDIT_PLUGIN_EXCEPTIONS, pipelineExceptions.toString());
      metrics.put(AUDIT_PLUGIN_EVENTS, auditEvents.toString());
      String metricsStr = Joiner.on(LINE_SEPARATOR).withKeyValueSeparator("=").join(metrics);
      // write to temp file and then rename so that the metrics file is
      // atomically written.
      File tmpMetricsFile = writeMetricsToTempFile(metricsStr);
      if (tmpMetricsFile != null) {
        File metricsFile = new File(auditDir, "metrics");
        // If the rename fails, the previous metrics file stays as it was and the temp file is left
        // in the directory.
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
   * Writes metrics to a temp file.
   */
  private File writeMetricsToTempFile(String metrics) {
    File tmpMetricsFile = null;
    try {
      // The temp file is in the same directory as the target so the rename stays on one file
      // system. A null suffix gives a .tmp name.
      tmpMetricsFile = File.createTempFile("metrics", null, new File(auditDir));
      Files.write(metrics, tmpMetricsFile, Charsets.UTF_8);
      return tmpMetricsFile;
    } catch (IOException ioe) {
      THROTTLED_LOG.error("Unable to write metrics to a temp file.", ioe);
      return null;
    }
  }

  /**
   * Initialize the metric keeper from configuration.  If the config is the
   * same as the current config, this method is a no-op.  If the config is
   * different, we will stop the metrics writer and restart it with the new
   * config.  The metrics writer is not restarted if auditDir is null.
   *
   * @param auditDir The directory in which to write the metrics file.
   * @param metricsWriteInterval The approximate number of milliseconds to wait
   * in between metrics writes.
   */
  public synchronized void initFromConfig(String auditDir, long metricsWriteInterval) {
    // The comparison is null-safe, so null matches null. Repeating an unchanged config, including
    // the initial null directory with 60000, does nothing.
    if (StringUtils.equals(auditDir, this.auditDir) &&
        metricsWriteInterval == this.metricsWriteInterval) {
      return;
    }
    // Stop the old writer first so that no run still in progress reads the fields assigned below.
    if (metricsWriteExecutor != null) {
      stopMetricsWriter();
    }

    this.auditDir = auditDir;
    this.metricsWriteInterval = metricsWriteInterval;
    // With no directory nothing is written, but the counters keep counting.
    if (auditDir == null) {
      return;
    }
    // Daemon thread, so the writer never keeps the JVM alive.
    metricsWriteExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder()
        .setDaemon(true)
        .setNameFormat("AuditMetricsWriter")
        .build());
    // The first write runs at once. Each later write starts one interval after the previous one
    // ends. The interval must be positive.
    metricsWriteExecutor.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        writeMetrics();
      }
    }, 0, metricsWriteInterval, TimeUnit.MILLISECONDS);
  }

  @VisibleForTesting
  synchronized void stopMetricsWriter() {
    if (metricsWriteExecutor != null) {
      metricsWriteExecutor.shutdown();
      // shutdown lets a write in progress finish. Wait until it has, and keep waiting through
      // interrupts.
      while (!metricsWriteExecutor.isTerminated()) {
        try {
          metricsWriteExecutor.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // ignore
        }
      }
      metricsWriteExecutor = null;
    }
  }
}
