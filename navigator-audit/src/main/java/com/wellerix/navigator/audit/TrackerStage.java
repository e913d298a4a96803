/*
 * A pipeline stage that filters audit events through an optional EventTracker, passing each event
 * on when there is no tracker or when the tracker accepts it. updateConfig rebuilds the tracker
 * from a JSON property, and onEvent reads it through an AtomicReference.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.tracker.EventTracker;
import com.wellerix.navigator.tracker.TrackerConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Pipeline stage that uses an event tracker (if available), and makes sure only
 * the events marked as significant get through.
 */
public class TrackerStage implements AuditEventPipeline.PipelineStageProcessor {

  private static final Logger LOG =
      Logger.getLogger(TrackerStage.class);

  /**
   * When this holds null, filtering is off.
   */
  private final AtomicReference<EventTracker> tracker;

  public TrackerStage() {
    tracker = new AtomicReference<EventTracker>();
  }

  @VisibleForTesting
  TrackerStage(TrackerConfig config, int maxSize) {
    tracker = new AtomicReference<EventTracker>(new EventTracker(config,
        maxSize));
  }

  @Override
  public Object onEvent(Object event) {
    EventTracker t = tracker.get();
    // Returning null means the event goes no further.
    return (t == null || t.accept(event)) ? event : null;
  }

  @Override
  public void onEventDropped() {
    // Each dropped event is counted as a coalesce.
    AuditCounters.getInstance().incrementCoalesces();
  }

  @Override
  public void updateConfig(Properties props) {
    String jsonTracker = ClientProperties.AUDIT_EVENT_TRACKER.get(props);
    // A missing or empty property turns tracking off.
    if (jsonTracker == null || jsonTracker.isEmpty()) {
      tracker.set(null);
      return;
    }

    ObjectMapper mapper = new ObjectMapper();
    try {
      TrackerConfig config = mapper.readValue(jsonTracker, TrackerConfig.class);
      int maxSize = ClientProperties.MAX_TRACKED_EVENTS.getInt(props);
      tracker.set(new EventTracker(config, maxSize));
    } catch (Exception e) {
      // If the JSON fails to parse, the previous tracker stays in place.
      LOG.warn("Error converting JSON object.", e);
    }
  }

}
