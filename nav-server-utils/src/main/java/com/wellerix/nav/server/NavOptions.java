package com.wellerix.nav.server;

import org.apache.commons.configuration.Configuration;

/**
 * The Navigator server's settings, read from its configuration each time they
 * are asked for, so that changed settings are seen.
 */
public class NavOptions {

  private final Configuration conf;

  public NavOptions(Configuration conf) {
    this.conf = conf;
  }

  /** Class of the CdhContext to use in tests; null outside tests. */
  public String getTestCdhContextClass() {
    return conf.getString("nav.test.cdh_context.class", null);
  }

  public int getTaskPollPeriodSecs(String taskName, int defaultSecs) {
    // One key per task, for example task "purge" reads "nav.task.purge.poll_period_secs". An
    // absent key gives the default.
    return conf.getInt("nav.task." + taskName + ".poll_period_secs",
        defaultSecs);
  }

  public String getCdh5LibPath() {
    return conf.getString("nav.cdh5.lib.path", "lib/cdh5");
  }

  public String getCdh6LibPath() {
    return conf.getString("nav.cdh6.lib.path", "lib/cdh6");
  }

  public String getCdh7LibPath() {
    return conf.getString("nav.cdh7.lib.path", "lib/cdh7");
  }

  public int getKerberosTgtRenewalPeriodMins() {
    // In minutes; the default is 60.
    return conf.getInt("nav.kerberos.tgt_renewal_period_mins", 60);
  }

  public String getTempDir() {
    // Defaults to the JVM's temp directory.
    return conf.getString("nav.temp.dir", System.getProperty("java.io.tmpdir"));
  }
}
