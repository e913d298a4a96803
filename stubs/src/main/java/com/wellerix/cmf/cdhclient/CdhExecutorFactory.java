// Stand-in for Cloudera Manager's CDH client CdhExecutorFactory: makes the
// executor of a CDH version with the client library path of that version.
package com.wellerix.cmf.cdhclient;

import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.joda.time.Duration;

public class CdhExecutorFactory {

  private final Map<CdhVersion, String> libPaths;
  private final String defaultLibPath;
  private final Duration tgtRenewalPeriod;

  public CdhExecutorFactory(Map<CdhVersion, String> libPaths,
      String defaultLibPath, Duration tgtRenewalPeriod) {
    this.libPaths = libPaths;
    this.defaultLibPath = defaultLibPath;
    this.tgtRenewalPeriod = tgtRenewalPeriod;
  }

  public CdhExecutor createExecutor(CdhVersion version, Configuration conf,
      String principal, byte[] keytab, int poolSize) {
    String libPath = libPaths.containsKey(version) ? libPaths.get(version)
        : defaultLibPath;
    if (libPath == null) {
      throw new IllegalArgumentException("No library path for " + version);
    }
    return new CdhExecutor(version, libPath, conf, principal, keytab,
        poolSize, tgtRenewalPeriod);
  }
}
