/*
 * Picks one of three CDH client library versions from a release string and builds an executor
 * through the parent factory. The constructor passes each version's library path and a Kerberos
 * TGT renewal period in minutes, both read from NavOptions. createExecutor rejects releases below
 * 5.0.0, maps the rest to CDH5, CDH6 or CDH7, and sets a keytab directory property on the caller's
 * conf before delegating.
 */
package com.wellerix.nav.utils;

import com.wellerix.cmf.cdhclient.CdhExecutor;
import com.wellerix.cmf.cdhclient.CdhVersion;
import com.wellerix.cmf.version.CdhReleases;
import com.wellerix.cmf.version.Release;
import com.wellerix.nav.server.NavOptions;
import org.joda.time.Duration;
import com.google.common.collect.ImmutableMap;

import org.apache.commons.configuration.Configuration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CdhExecutorFactory
    extends com.wellerix.cmf.cdhclient.CdhExecutorFactory {

  private final NavOptions options;

  @Autowired
  public CdhExecutorFactory(NavOptions options) {
    super(ImmutableMap.of(CdhVersion.CDH5, options.getCdh5LibPath(),
        CdhVersion.CDH6, options.getCdh6LibPath(),
        CdhVersion.CDH7, options.getCdh7LibPath()), null,
        Duration.standardMinutes(options.getKerberosTgtRenewalPeriodMins()));
    this.options = options;
  }

  public CdhExecutor createExecutor(String specifiedCdhVersion,
      Configuration conf, String principal, byte[] keytab, int poolSize) {

    Release cdhRelease = Release.parse("CDH", specifiedCdhVersion);
    if (cdhRelease.lessThan(CdhReleases.CDH5_0_0)) {
      throw new IllegalArgumentException(
          "Unsupported CDH version: " + specifiedCdhVersion);
    }

    // The checks run in ascending order, so a later match overrides an earlier one. For example,
    // 6.3.2 passes the CDH6 check but not the CDH7 one and stays CDH6, while 7.1.0 passes both and
    // ends as CDH7.
    CdhVersion version = CdhVersion.CDH5;
    if (cdhRelease.atLeast(CdhReleases.CDH6_0_0)) {
      version = CdhVersion.CDH6;
    }
    if (cdhRelease.atLeast(CdhReleases.CDH7_0_0)) {
      version = CdhVersion.CDH7;
    }

    // This changes the caller's Configuration in place, pointing the keytab directory at the temp
    // dir.
    conf.addProperty("cloudera.cdhclient.keytab.dir.location", options.getTempDir());
    return super.createExecutor(version, conf, principal, keytab, poolSize);
  }
}
