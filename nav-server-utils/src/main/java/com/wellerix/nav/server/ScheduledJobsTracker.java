package com.wellerix.nav.server;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.google.common.base.Throwables;

import org.slf4j.Logger;

/**
 * Counts the running scheduled jobs, so that maintenance mode is entered once
 * they have drained. No job starts while maintenance mode is on.
 */
public class ScheduledJobsTracker {

  private static final Object LOCK = new Object();
  /**
   * Both fields are read and written only while holding LOCK.
   */
  private static int runningJobCount = 0;
  private static boolean maintenanceMode = false;

  /** @return false, without counting the job, while maintenance mode is on. */
  public static boolean incrementRunningJobCount() {
    synchronized (LOCK) {
      if (maintenanceMode) {
        return false;
      }
      runningJobCount++;
      return true;
    }
  }

  public static void decrementRunningJobCount() {
    synchronized (LOCK) {
      runningJobCount--;
      // Wakes enterMaintenanceMode, which waits for the count to reach zero.
      LOCK.notifyAll();
    }
  }

  public static int getRunningJobCount() {
    synchronized (LOCK) {
      return runningJobCount;
    }
  }

  /** Turns maintenance mode on and waits for the running jobs to drain. */
  public static void enterMaintenanceMode() throws InterruptedException {
    synchronized (LOCK) {
      // Set before waiting, so no new job can raise the count while running jobs drain.
      maintenanceMode = true;
      // Loops because a wake-up can come from any notifyAll or be spurious.
      while (runningJobCount > 0) {
        LOCK.wait();
      }
    }
  }

  public static void exitMaintenanceMode() {
    synchronized (LOCK) {
      maintenanceMode = false;
      // Wakes jobs blocked in waitForMaintenance.
      LOCK.notifyAll();
    }
  }

  /** Blocks until maintenance mode is off. */
  public static void waitForMaintenance(Logger log,
      ThrottlingLogger throttlingLogger) {
    synchronized (LOCK) {
      if (maintenanceMode) {
        log.info("Maintenance mode is on, waiting for it to end.");
      }
      while (maintenanceMode) {
        throttlingLogger.info("Still waiting for maintenance mode to end.");
        try {
          // Re-checks every 5 seconds so the throttled progress message keeps being offered.
          LOCK.wait(5000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw Throwables.propagate(e);
        }
      }
    }
  }
}
