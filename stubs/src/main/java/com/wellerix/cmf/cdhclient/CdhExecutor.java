// Stand-in for Cloudera Manager's CDH client CdhExecutor: runs CDH client
// calls for one CDH version, with that version's client libraries.
package com.wellerix.cmf.cdhclient;

import org.apache.commons.configuration.Configuration;
import org.joda.time.Duration;

public class CdhExecutor {

  private final CdhVersion version;
  private final String libPath;
  private final Configuration conf;
  private final String principal;
  private final byte[] keytab;
  private final int poolSize;
  private final Duration tgtRenewalPeriod;

  CdhExecutor(CdhVersion version, String libPath, Configuration conf,
      String principal, byte[] keytab, int poolSize,
      Duration tgtRenewalPeriod) {
    this.version = version;
    this.libPath = libPath;
    this.conf = conf;
    this.principal = principal;
    this.keytab = keytab;
    this.poolSize = poolSize;
    this.tgtRenewalPeriod = tgtRenewalPeriod;
  }

  public CdhVersion getVersion() {
    return version;
  }

  public String getLibPath() {
    return libPath;
  }

  public Configuration getConf() {
    return conf;
  }
}
