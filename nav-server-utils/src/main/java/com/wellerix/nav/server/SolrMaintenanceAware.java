/*
 * Makes callers wait until a subclass-supplied upgrade-done flag is set. waitForUpgrade returns at
 * once when the flag is already set. Otherwise it blocks, checking the flag again every 5 seconds,
 * and then records the flag through setIsUpgradeDone.
 */
package com.wellerix.nav.server;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import org.joda.time.Duration;
import com.google.common.base.Throwables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SolrMaintenanceAware {
  private static final Logger LOG = LoggerFactory
      .getLogger(SolrMaintenanceAware.class);

  private static final ThrottlingLogger THROTTLING_LOGGER =
      new ThrottlingLogger(LOG, Duration.standardMinutes(10));

  public void waitForUpgrade() {
    if (!isUpgradeDone()) {
      pollForUpgradeDone();
      setIsUpgradeDone(true);
    }
  }

  protected abstract boolean isUpgradeDone();

  protected abstract void setIsUpgradeDone(boolean upgradeDone);

  private void pollForUpgradeDone() {
    LOG.info("Checking for upgrade done status to be set.");
    while (!isUpgradeDone()) {
      THROTTLING_LOGGER
      .info("Upgrade status not set or available, continue checking for upgrade status to be set.");
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
        // The interrupt status is restored and the exception is rethrown unchecked. As a result,
        // waitForUpgrade ends without marking the upgrade done.
        LOG.info("Thread interrupted when checking for upgrade status. Exiting.");
        Thread.currentThread().interrupt();
        throw Throwables.propagate(e);
      }
    }
  }
}
