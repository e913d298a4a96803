/*
 * Process-wide singleton of atomic counters that pipeline stages bump as events are dropped,
 * filtered or lost. getAvroAuditCounters(perfMetrics) reads and zeroes them, adds the current
 * production and consumption rates and the failed request count, and builds one report. It returns
 * null when there is nothing to send.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.metrics.NavPluginPerfMetrics;
import com.wellerix.navigator.ipc.AvroAuditCounters;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.atomic.AtomicLong;

/*
* Singleton containing audit counters.
 */
public final class  AuditCounters {

  private final AtomicLong parseErrors = new AtomicLong();
  private final AtomicLong auditFilters = new AtomicLong();
  private final AtomicLong coalesces = new AtomicLong();
  private final AtomicLong pipelineExceptions = new AtomicLong();
  private final AtomicLong queueFulls = new AtomicLong();

  /**
   * Set from the role name on the pipeline's first config load and stamped on every report built.
   */
  private String pluginId;

  private AuditCounters() {}

  private static final AuditCounters INSTANCE = new AuditCounters();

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

  public void incrementQueueFulls() {
    queueFulls.incrementAndGet();
  }

  @VisibleForTesting
  public long getQueueFulls() {
    return queueFulls.get();
  }

  private AvroAuditCounters getAvroAuditCounters() {
    // Each counter is read and zeroed on its own, not as one snapshot. An increment that lands
    // between two of these calls goes into this report or the next, never into both.
    long parseErrorCount = parseErrors.getAndSet(0);
    long auditFilterCount = auditFilters.getAndSet(0);
    long coalesceCount = coalesces.getAndSet(0);
    long pipelineExceptionCount = pipelineExceptions.getAndSet(0);
    long queueFullCount = queueFulls.getAndSet(0);

    // Returns null when every counter read zero, so the caller can tell that no counter changed.
    if (parseErrorCount <= 0
        && auditFilterCount <= 0
        && coalesceCount <= 0
        && pipelineExceptionCount <= 0
        && queueFullCount <= 0) {
      return null;
    }
    return AvroAuditCounters.newBuilder()
        .setParseErrors(parseErrorCount)
        .setAuditFilters(auditFilterCount)
        .setCoalesces(coalesceCount)
        .setPipelineExceptions(pipelineExceptionCount)
        .setQueueFulls(queueFullCount)
        .setPluginId(pluginId)
        .build();
  }


  /**
   * Zeroes the counters without building a report, so any counts not yet reported are lost.
   */
  @VisibleForTesting
  public void reset() {
    parseErrors.set(0);
    auditFilters.set(0);
    coalesces.set(0);
    pipelineExceptions.set(0);
    queueFulls.set(0);
  }

  // Fills in perf metric fields in AvroAuditCounters object and returns
  // it if it exists or returns a new AvroAuditCounters object with
  // perf metric fields filled in.
  public AvroAuditCounters getAvroAuditCounters(NavPluginPerfMetrics perfMetrics) {
    // Tracks whether anything worth reporting was found; it starts true and is set back to false
    // only when all counters were zero.
    boolean counterExists = true;
    AvroAuditCounters counters = getAvroAuditCounters();
    if (counters == null) {
      // An empty report that carries only the plugin id, so the perf fields below still have an
      // object to fill in.
      counters = AvroAuditCounters.newBuilder().setPluginId(pluginId).build();
      counterExists = false;
    }

    NavPluginPerfMetrics.EventRate eventProductionRate = perfMetrics.getProductionRate();
    if (eventProductionRate != null) {
      counterExists = true;
      counters.setOneMinProductionRate(eventProductionRate.getOneMinRate());
      counters.setFiveMinProductionRate(eventProductionRate.getFiveMinRate());
      counters.setFifteenMinProductionRate(eventProductionRate.getFifteenMinRate());
    }

    // The failed request count is cleared after it is copied, so each failure is reported once.
    // For example, with zero counters, no rates and 3 failures, the result is a report holding 3
    // and the metric drops back to 0.
    if (perfMetrics.getFailedRequestsCount() != 0) {
      counterExists = true;
      counters.setFailedRequestsCount(perfMetrics.getFailedRequestsCount());
      perfMetrics.clearFailedRequestsCount();
    }

    NavPluginPerfMetrics.EventRate eventConsumptionRate = perfMetrics.getConsumptionRate();
    if (eventConsumptionRate != null) {
      counterExists = true;
      counters.setOneMinConsumptionRate(eventConsumptionRate.getOneMinRate());
      counters.setFiveMinConsumptionRate(eventConsumptionRate.getFiveMinRate());
      counters.setFifteenMinConsumptionRate(eventConsumptionRate.getFifteenMinRate());
    }
    // Null only when the counters were zero, both rates were null and there were no failed
    // requests.
    return counterExists ? counters : null;
  }

  public void setPluginId(String pluginId) {
    this.pluginId = pluginId;
  }
}
