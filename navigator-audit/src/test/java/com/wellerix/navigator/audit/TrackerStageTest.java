/*
 * Checks that TrackerStage passes the first sighting of an object and returns null for a repeat.
 * It also checks that an empty tracker config set through updateConfig lets every repeat through.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.tracker.TrackerTest;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class TrackerStageTest {

  @Test
  public void testTracker() {
    TrackerTest.TestObject to = new TrackerTest.TestObject("value1", "user1/host@realm", 10L);
    TrackerStage stage = new TrackerStage(TrackerTest.getTestConfig(), 2);
    Assert.assertNotNull(stage.onEvent(to));
    // The same object is sent again, so the stage filters it.
    Assert.assertNull(stage.onEvent(to));

    Properties p = new Properties();
    p.setProperty(ClientProperties.AUDIT_EVENT_TRACKER.getName(), "{ }");
    stage.updateConfig(p);
    Assert.assertNotNull(stage.onEvent(to));
    Assert.assertNotNull(stage.onEvent(to));
    Assert.assertNotNull(stage.onEvent(to));
    Assert.assertNotNull(stage.onEvent(to));
  }

}
