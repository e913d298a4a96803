/*
 * Records audit pipeline activity in Yammer metrics: a meter for events produced, a meter for
 * events consumed, a histogram of sent events and a counter of failed requests. Pipeline code
 * calls the update methods as work happens. Callers read back rate snapshots or the failure count
 * through the getters. Reporting to JMX is turned off when an instance is built, and enableLogging
 * starts periodic CSV and console output at a chosen interval.
 */
package com.wellerix.navigator.audit.metrics;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.EventUploadStage;
import com.google.common.annotations.VisibleForTesting;
import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.Counter;
import com.yammer.metrics.core.Histogram;
import com.yammer.metrics.core.Meter;
import com.yammer.metrics.reporting.ConsoleReporter;
import com.yammer.metrics.reporting.CsvReporter;
import com.yammer.metrics.reporting.JmxReporter;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * NavPluginPerfMetrics has the functionality to gather the various metrics that may be of interest
 * from a monitoring perspective for Nav plugins. When logging is enabled, the metrics are dumped
 * periodically to CSV log files and the console.
 */
public class NavPluginPerfMetrics {

  /**
   * Together with logDirPath, this lets a repeat call of enableLogging for the same directory
   * return without starting more reporters.
   */
  private boolean loggingEnabled;
  private String logDirPath;

  /**
   * Shuts down the default JMX reporter.
   */
  public NavPluginPerfMetrics() {
    // Field initializers run before this body, so the four metrics are already registered when the
    // default JMX reporter is stopped.
    JmxReporter.shutdownDefault();
  }

  /**
   * Starts periodic CSV and console reporting, unless logging is already enabled for the same
   * directory.
   */
  public void enableLogging(String logDirPath, int loggingInterval) {
    // Once logging is on, a null logDirPath throws NullPointerException at the equals call, and a
    // different directory falls through and enables reporters for the new path.
    if (loggingEnabled) {
      if (logDirPath.equals(this.logDirPath)) {
        return;
      }
    }

    this.loggingEnabled = true;
    this.logDirPath = logDirPath;

    // Both reporters read the interval as seconds, so a value of 10 dumps the metrics every ten
    // seconds.
    CsvReporter.enable(new File(logDirPath), loggingInterval, TimeUnit.SECONDS);
    ConsoleReporter.enable(loggingInterval, TimeUnit.SECONDS);
  }

  /**
   * Each mark counts as one event, and the rates are reported per second.
   */
  private final Meter eventProductionMeter =
      Metrics.newMeter(AuditEventPipeline.class, "production-rate", "events", TimeUnit.SECONDS);

  private final Histogram eventSentHistogram =
      Metrics.newHistogram(EventUploadStage.class, "sent-events");

  private final Counter failedRequestsCounter =
      Metrics.newCounter(EventUploadStage.class, "failed-events");

  private final Meter eventConsumptionMeter =
      Metrics.newMeter(AuditEventPipeline.class, "consumption-rate", "events", TimeUnit.SECONDS);

  public void updateEventProductionMeter() {
    this.eventProductionMeter.mark();
  }

  public void updateEventConsumptionMeter(int numEventsConsumed) {
    this.eventConsumptionMeter.mark(numEventsConsumed);
  }

  public void updateSentEventsHistogram(long numSentRequests) {
    this.eventSentHistogram.update(numSentRequests);
  }

  public void updateFailedRequestsCounter() {
    this.failedRequestsCounter.inc();
  }

  /**
   * Copies the one-, five- and fifteen-minute rates once, at construction, so later marks on the
   * meter do not change an existing instance.
   */
  public static class EventRate {
    private final double oneMinRate;
    private final double fiveMinRate;
    private final double fifteenMinRate;

    EventRate(Meter meter) {
      this.oneMinRate = meter.oneMinuteRate();
      this.fiveMinRate = meter.fiveMinuteRate();
      this.fifteenMinRate = meter.fifteenMinuteRate();
    }

    public double getOneMinRate() {
      return oneMinRate;
    }

    public double getFiveMinRate() {
      return fiveMinRate;
    }

    public double getFifteenMinRate() {
      return fifteenMinRate;
    }
  }

  public EventRate getProductionRate() {
    return new EventRate(this.eventProductionMeter);
  }

  public long getFailedRequestsCount() {
    return this.failedRequestsCounter.count();
  }

  public EventRate getConsumptionRate() {
    return new EventRate(this.eventConsumptionMeter);
  }

  @VisibleForTesting
  public Meter getEventProductionMeter() {
    return this.eventProductionMeter;
  }

  @VisibleForTesting
  public Meter getEventConsumptionMeter() {
    return this.eventConsumptionMeter;
  }

  /**
   * Resets the count to zero, so later calls to getFailedRequestsCount see only failures recorded
   * after this call.
   */
  public void clearFailedRequestsCount() {
    this.failedRequestsCounter.clear();
  }
}
