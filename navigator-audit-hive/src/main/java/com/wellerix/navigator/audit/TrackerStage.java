package com.wellerix.navigator.audit;

import com.wellerix.navigator.tracker.EventTracker;
import com.wellerix.navigator.tracker.TrackerConfig;
import com.google.common.annotations.VisibleForTesting;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Pre-processor that implements the audit event tracking policies. The config
 * should contain a TrackerConfig object in JSON and the max number of events to
 * be tracked. This will create an EventTracker instance that will handle the
 * tracking.
 */
public class TrackerStage implements AuditEventPipeline.PreProcessor {
  final private static Logger LOG = Logger.getLogger(
      TrackerStage.class);

  /**
   * Replaced atomically on config updates so onEvent always sees a complete tracker; null turns
   * tracking off.
   */
  private final AtomicReference<EventTracker> tracker;

  public TrackerStage() {
    this.tracker = new AtomicReference<EventTracker>();
  }

  @VisibleForTesting
  TrackerStage(TrackerConfig config, int maxSize) {
    this.tracker = new AtomicReference<EventTracker>(new EventTracker(config, maxSize));
  }

  @Override
  public Object onEvent(Object event) {
    EventTracker tracker = this.tracker.get();
    // With no tracker every event passes. Returning null drops the event.
    return (tracker == null || tracker.accept(event)) ? event : null;
  }

  @Override
  public void onEventDropped() {
    // Every event dropped by a pre-processor is counted as a coalesce.
    AuditCounters.getInstance().incrementCoalesces();
  }

  @Override
  public void updateConfig(Properties props) {
    String jsonTracker = ClientProperties.AUDIT_EVENT_TRACKER.get(props);
    if (jsonTracker != null && !jsonTracker.isEmpty()) {
      ObjectMapper mapper = new ObjectMapper();
      try {
        TrackerConfig config = mapper.readValue(jsonTracker, TrackerConfig.class);
        int maxSize = ClientProperties.MAX_TRACKED_EVENTS.getInt(props);
        tracker.set(new EventTracker(config, maxSize));
      } catch (Exception e) {
        LOG.warn("Error converting JSON object.", e);
      }
    } else {
      // A missing or empty setting turns tracking off.
      tracker.set(null);
    }
  }

}
