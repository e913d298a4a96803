package com.wellerix.nav.scheduler;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.wellerix.nav.server.NavOptions;
import org.joda.time.Duration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract periodic task that should run under a specified
 * {@link ScheduledExecutorService}. Subclasses provide the task to run through
 * {@link #getTask()}.
 */
public abstract class AbstractScheduledTask {

  private static final Logger LOG = LoggerFactory
      .getLogger(AbstractScheduledTask.class);
  private static final ThrottlingLogger THROTTLING_LOGGER =
      new ThrottlingLogger(LOG, Duration.standardMinutes(30));

  private final String taskName;
  private final NavOptions options;
  protected ScheduledExecutorService pollerExecutor;

  private Future<?> pollTask;

  private Runnable poller;
  private int lastPollPeriodInSeconds;

  private int defaultPollPeriodInSeconds;

  public AbstractScheduledTask(ScheduledExecutorService executorService,
      String taskName, int defaultPollPeriodInSeconds, NavOptions options) {
    Preconditions.checkNotNull(executorService,
        "Must specify a non-null ScheduledExecutorService");
    this.pollerExecutor = executorService;
    this.taskName = taskName;
    this.options = options;
    this.defaultPollPeriodInSeconds = defaultPollPeriodInSeconds;
    // Read once here and used by schedule(). RefreshPollPeriod compares new readings against it.
    this.lastPollPeriodInSeconds = getTaskPollPeriod();
  }

  /**
   * Returns the poll period. This value changes as the task polls for a new
   * poll period.
   */
  @VisibleForTesting
  public int getTaskPollPeriod() {
    return options.getTaskPollPeriodSecs(taskName, defaultPollPeriodInSeconds);
  }

  public void schedule() {
    // The poll's own errors are caught innermost, so the period refresh still runs after a failing
    // poll. ErrorLoggingRunnable catches what the refresh throws, since an exception escaping a
    // fixed-rate task stops its later runs.
    this.poller = new ErrorLoggingRunnable(
        new RefreshPollPeriod(this, new Runnable() {
          @Override
          public void run() {
            try {
              poll();
            } catch (Throwable t) {
              LOG.warn("Error in scheduled task.", t);
            }
          }
        }));

    // Scheduling is done at a fixed rate so at fixed intervals the given task
    // is executed.
    this.pollTask = pollerExecutor.scheduleAtFixedRate(poller, 0,
        lastPollPeriodInSeconds, TimeUnit.SECONDS);
  }

  /**
   * Updates the poll period.
   */
  @VisibleForTesting
  void updatePollPeriod(int newPollPeriod) {
    // Called from inside a run. cancel(false) does not interrupt that run, and the zero initial
    // delay makes the task run again as soon as the executor can.
    lastPollPeriodInSeconds = newPollPeriod;
    // Cancel current poller and start a new one with the updated poll period.
    pollTask.cancel(false);
    pollTask = pollerExecutor.scheduleAtFixedRate(this.poller, 0, newPollPeriod,
        TimeUnit.SECONDS);
  }

  /**
   * Runs the task.
   */
  @VisibleForTesting
  void poll() {
    // getTask is called on every poll, so a subclass may return a new Runnable each time.
    Runnable task = getTask();
    task.run();
    LOG.debug("Running task {}", this.taskName);
  }

  /**
   * Returns the task to be run under {@link ScheduledExecutorService}.
   */
  protected abstract Runnable getTask();

  /**
   * Task decorator that refreshes the poll period after the task is run.
   */
  @VisibleForTesting
  static class RefreshPollPeriod implements Runnable {

    private final Runnable task;
    private AbstractScheduledTask scheduledTask;

    RefreshPollPeriod(AbstractScheduledTask scheduledTask, Runnable task) {
      this.scheduledTask = scheduledTask;
      this.task = task;
    }

    @Override
    public void run() {
      this.task.run();
      // The period is re-read from configuration after every run. A change, for example from 60 to
      // 30 seconds, reschedules the task.
      int newPollPeriod = this.scheduledTask.getTaskPollPeriod();
      if (newPollPeriod != this.scheduledTask.lastPollPeriodInSeconds) {
        this.scheduledTask.updatePollPeriod(newPollPeriod);
      }
    }
  }

  @VisibleForTesting
  static class ErrorLoggingRunnable implements Runnable {
    private final Runnable task;

    ErrorLoggingRunnable(Runnable task) {
      this.task = task;
    }

    @Override
    public void run() {
      try {
        this.task.run();
      } catch (Exception e) {
        // IOExceptions, even when wrapped, are logged at most once per 30 minutes. Other errors
        // are logged every time.
        if (Throwables.getRootCause(e) instanceof IOException) {
          THROTTLING_LOGGER.warn("Error running task.", e);
        } else {
          LOG.warn("Error running task.", e);
        }
      }
    }
  }
}
