package com.wellerix.nav.server;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import org.joda.time.Duration;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job wrapper that waits for the upgrade to be done and for maintenance mode
 * to end, incrementing the counter that tracks the number of running
 * scheduled jobs.
 */
public class MaintenanceAwareJob extends SolrMaintenanceAware implements Job {

  private static final Logger LOG = LoggerFactory
      .getLogger(SolrMaintenanceAware.class);

  private static final ThrottlingLogger THROTTLING_LOGGER =
      new ThrottlingLogger(LOG, Duration.standardMinutes(10));

  /**
   * Static, so once any instance has seen the upgrade finish, every instance skips the wait.
   */
  private static boolean isUpgradeDone = false;

  private final Job job;

  public MaintenanceAwareJob(Job job) {
    this.job = job;
  }

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    waitForUpgrade();

    // While in maintenance mode, keep waiting until the running job count can
    // be incremented.
    try {
      // Incrementing fails only while maintenance mode is on. The job waits and retries, so it
      // never starts during maintenance.
      boolean success = ScheduledJobsTracker.incrementRunningJobCount();
      while (!success) {
        ScheduledJobsTracker.waitForMaintenance(LOG, THROTTLING_LOGGER);
        success = ScheduledJobsTracker.incrementRunningJobCount();
      }
      job.execute(context);
    } finally {
      // Balances the count when the job throws.
      ScheduledJobsTracker.decrementRunningJobCount();
    }
  }

  @Override
  protected boolean isUpgradeDone() {
    // Either the local flag or the server-wide flag counts as done.
    return isUpgradeDone || NavServerUtil.isUpgradeDone();
  }

  @Override
  protected void setIsUpgradeDone(boolean upgradeDone) {
    setUpgradeDone(upgradeDone);
  }

  public static void setUpgradeDone(boolean upgradeDone) {
    isUpgradeDone = upgradeDone;
  }
}
