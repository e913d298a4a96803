package com.wellerix.navigator.tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets an event through and drops a repeat of it: an event whose fields named in the
 * {@link TrackerConfig} are equal to those of an event already seen. It remembers at most
 * maxSize events, forgetting the least recently seen first.
 */
public class EventTracker {

  private final List<String> fields;
  private final Map<List<Object>, Boolean> seen;

  public EventTracker(TrackerConfig config, final int maxSize) {
    this.fields = config.getFields();
    // The third argument orders entries by access instead of insertion, so both a new event and a
    // repeat move to the end. Once there are more than maxSize keys, the least recently seen key
    // is dropped.
    this.seen = new LinkedHashMap<List<Object>, Boolean>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<List<Object>, Boolean> eldest) {
        return size() > maxSize;
      }
    };
  }

  /** Returns whether the event is new, i.e. not a repeat of a remembered one. */
  public synchronized boolean accept(Object event) {
    // With no fields configured every event is accepted and nothing is remembered.
    if (fields == null || fields.isEmpty()) {
      return true;
    }
    List<Object> key = new ArrayList<Object>();
    // The event class is part of the key, so events of different types with equal field values are
    // not repeats.
    key.add(event.getClass());
    for (String name : fields) {
      key.add(getValue(event, name));
    }
    // put returns null only for an absent key. A repeat is still re-put, which refreshes its
    // recency.
    return seen.put(key, Boolean.TRUE) == null;
  }

  private static Object getValue(Object event, String name) {
    // A field name maps to its bean getter, e.g. "value" to getValue.
    String getter = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
    try {
      return event.getClass().getMethod(getter).invoke(event);
    } catch (Exception e) {
      // A missing getter, or one that throws, fails the whole accept call.
      throw new IllegalArgumentException("No field " + name + " in " + event.getClass(), e);
    }
  }
}
