package com.wellerix.nav.scheduler;

import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.Uninterruptibles;
import com.wellerix.nav.server.NavOptions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

public class AbstractScheduledTaskTest {

  @Test
  public void taskRunsAndIsRescheduledWhenThePollPeriodChanges()
      throws Exception {
    final BaseConfiguration conf = new BaseConfiguration();
    // The test needs three runs: the immediate first run, then two more at the new one-second
    // period.
    final CountDownLatch runs = new CountDownLatch(3);
    final CountDownLatch scheduled = new CountDownLatch(1);
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    // The name "purge" selects the key nav.task.purge.poll_period_secs, and 3600 is the default
    // period in seconds.
    new AbstractScheduledTask(executor, "purge", 3600, new NavOptions(conf)) {
      @Override
      protected Runnable getTask() {
        return new Runnable() {
          @Override
          public void run() {
            runs.countDown();
            // The period may change only once schedule() has returned.
            Uninterruptibles.awaitUninterruptibly(scheduled);
            conf.setProperty("nav.task.purge.poll_period_secs", 1);
            // A failing run does not stop the schedule.
            throw new IllegalStateException("failed run");
          }
        };
      }
    }.schedule();
    // Releases the first run only after schedule() has returned.
    scheduled.countDown();
    // Hourly by default: the second and third runs come from the new period.
    assertTrue(runs.await(10, TimeUnit.SECONDS));
    // shutdownNow() stops the further one-second runs that the changed period keeps producing.
    executor.shutdownNow();
  }
}
