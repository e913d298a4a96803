package com.wellerix.navigator.tracker;

import java.util.List;

/**
 * What the {@link EventTracker} compares, read from the JSON in "navigator_event_tracker", e.g.
 * <code>{ "fields" : [ "operation", "src", "username" ] }</code>: two events with equal values
 * in all these fields are repeats. No fields (<code>{ }</code>) tracks nothing.
 */
public class TrackerConfig {

  /**
   * This is null when the JSON has no "fields" entry; EventTracker then accepts every event.
   */
  private List<String> fields;

  public List<String> getFields() {
    return fields;
  }

  public void setFields(List<String> fields) {
    this.fields = fields;
  }
}
