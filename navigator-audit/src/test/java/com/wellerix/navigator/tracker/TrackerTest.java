package com.wellerix.navigator.tracker;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class TrackerTest {

  /** An event with a value, a user and a time. */
  public static class TestObject {
    private final String value;
    private final String user;
    private final long time;

    public TestObject(String value, String user, long time) {
      this.value = value;
      this.user = user;
      this.time = time;
    }

    public String getValue() {
      return value;
    }

    public String getUser() {
      return user;
    }

    public long getTime() {
      return time;
    }
  }

  /** A tracker config, as read from "navigator_event_tracker", comparing value and user. */
  public static TrackerConfig getTestConfig() {
    try {
      // The JSON is bound through setFields, as in a real config.
      return new ObjectMapper().readValue("{ \"fields\" : [ \"value\", \"user\" ] }",
          TrackerConfig.class);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void testCoalescingAndSizeBound() {
    // Remember at most 2 distinct keys.
    EventTracker tracker = new EventTracker(getTestConfig(), 2);
    TestObject first = new TestObject("value1", "user1", 10L);
    Assert.assertTrue(tracker.accept(first));
    // A repeat (the time is not compared) is dropped; another value or user is new.
    Assert.assertFalse(tracker.accept(new TestObject("value1", "user1", 20L)));
    Assert.assertTrue(tracker.accept(new TestObject("value1", "user2", 10L)));
    // This third key evicts value1/user1, the least recently seen.
    Assert.assertTrue(tracker.accept(new TestObject("value2", "user1", 10L)));
    // Only the 2 most recent events are remembered, so the first one is new again.
    Assert.assertTrue(tracker.accept(first));
  }
}
