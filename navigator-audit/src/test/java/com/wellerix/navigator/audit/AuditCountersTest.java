/*
 * Checks that the AuditCounters singleton writes its counters to a metrics file as name=value
 * lines whose values match the increments made. Setup resets the shared instance and points it at
 * the system temp directory. Teardown stops the metrics writer before deleting the file, so counts
 * start from zero and the writer is not left running.
 */
package com.wellerix.navigator.audit;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class AuditCountersTest {

  private static final String AUDIT_DIR =
    System.getProperty("java.io.tmpdir");

  @BeforeClass
  public static void before() {
    AuditCounters ac = AuditCounters.getInstance();
    // Reset first because getInstance returns one instance for the whole JVM, and counts left by
    // earlier tests would spoil the expected totals.
    ac.reset();
    ac.initFromConfig(AUDIT_DIR, 1L);
  }

  @AfterClass
  public static void after() {
    AuditCounters.getInstance().stopMetricsWriter();
    File metricsFile = new File(AUDIT_DIR, "metrics");
    metricsFile.delete();
  }

  @Test
  @Ignore
  public void testMetrics() throws Exception {
    AuditCounters ac = AuditCounters.getInstance();
    ac.incrementAuditFilters();
    ac.incrementCoalesces();
    ac.incrementCoalesces();
    ac.incrementAuditEvents();
    ac.incrementAuditEvents();
    ac.incrementAuditEvents();
    ac.incrementParseErrors();
    ac.incrementParseErrors();
    ac.writeMetrics();
    File metricsFile = new File(AUDIT_DIR, "metrics");
    List<String> metricsData = Files.readLines(metricsFile, Charsets.ISO_8859_1);

    for (String line : metricsData) {
      String[] nameValue = line.split("=");
      String name = nameValue[0];
      // Lines with other names are parsed but not checked. Exceptions are expected to be zero
      // because nothing here increments them.
      long value = Long.valueOf(nameValue[1]);
      if (name.equals("audit_plugin_events")) {
        Assert.assertEquals(3L, value);
      } else if (name.equals("audit_plugin_exceptions")) {
        Assert.assertEquals(0L, value);
      } else if (name.equals("audit_plugin_parse_errors")) {
        Assert.assertEquals(2L, value);
      } else if (name.equals("audit_plugin_coalesced")) {
        Assert.assertEquals(2L, value);
      } else if (name.equals("audit_plugin_filtered")) {
        Assert.assertEquals(1L, value);
      }
    }
  }
}
