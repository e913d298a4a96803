/*
 * Checks that a job wrapped in MaintenanceAwareJob holds off while maintenance mode is on and the
 * upgrade is not done, and then runs once both clear. A one-thread Quartz scheduler fires the
 * wrapper at once through a custom JobFactory. Latches time each stage. The inner job records the
 * tracker's running-job count, so the test can check that the job was counted while it ran and
 * that the count is back to zero after shutdown. ScheduledJobsTracker and NavServerUtil hold
 * static state that the test changes and leaves set.
 */
package com.wellerix.nav.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.junit.Test;

public class MaintenanceAwareJobTest {

  @Test
  public void jobWaitsForUpgradeAndMaintenanceThenRuns() throws Exception {
    final CountDownLatch ran = new CountDownLatch(1);
    final AtomicInteger countWhileRunning = new AtomicInteger();
    Properties props = new Properties();
    // A single worker thread means that only this job can be running when the inner job reads the
    // running-job count.
    props.setProperty("org.quartz.threadPool.threadCount", "1");
    Scheduler scheduler = new StdSchedulerFactory(props).getScheduler();
    // The factory ignores the fired bundle and always returns the wrapper, so the Job.class given
    // in the job detail below is never instantiated.
    scheduler.setJobFactory(new JobFactory() {
      @Override
      public Job newJob(TriggerFiredBundle bundle, Scheduler s) {
        return new MaintenanceAwareJob(new Job() {
          @Override
          public void execute(JobExecutionContext context) {
            countWhileRunning.set(ScheduledJobsTracker.getRunningJobCount());
            ran.countDown();
          }
        });
      }
    });
    // Maintenance mode is entered before the scheduler starts, so the job meets it from its first
    // firing.
    ScheduledJobsTracker.enterMaintenanceMode();
    scheduler.start();
    Trigger now = TriggerBuilder.newTrigger().startNow().build();
    scheduler.scheduleJob(JobBuilder.newJob(Job.class).build(), now);

    // The upgrade is not yet marked done, so the job must not run within half a second.
    assertFalse(ran.await(500, TimeUnit.MILLISECONDS));
    NavServerUtil.setUpgradeDone(true);
    // The upgrade is polled every 5 seconds; then maintenance mode holds it.
    assertFalse(ran.await(6, TimeUnit.SECONDS));
    ScheduledJobsTracker.exitMaintenanceMode();
    assertTrue(ran.await(5, TimeUnit.SECONDS));
    // With true, shutdown waits for running jobs to finish, so the count checked below is read
    // after the wrapper has completed.
    scheduler.shutdown(true);
    assertEquals(1, countWhileRunning.get());
    assertEquals(0, ScheduledJobsTracker.getRunningJobCount());
  }
}
