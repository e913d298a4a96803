package com.wellerix.nav.server;

/**
 * State of the Navigator server shared by its components.
 */
public class NavServerUtil {

  /**
   * Volatile, so a value set by the upgrade thread is seen by job threads polling it.
   */
  private static volatile boolean upgradeDone = false;

  /** Whether the server's upgrade has finished; scheduled jobs wait for it. */
  public static boolean isUpgradeDone() {
    return upgradeDone;
  }

  /** Called by the upgrade once it has finished (or found nothing to do). */
  public static void setUpgradeDone(boolean done) {
    upgradeDone = done;
  }
}
