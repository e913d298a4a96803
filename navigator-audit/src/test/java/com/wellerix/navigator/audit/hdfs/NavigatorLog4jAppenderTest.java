/*
 * Attaches the appender class to the NameNode's audit log category through log4j properties,
 * rather than through the NameNode's audit logger setting. It then reuses runAndCheck, so the same
 * operations must yield the same events.
 */
package com.wellerix.navigator.audit.hdfs;

import java.io.File;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The appender attached to the NameNode's audit log through log4j properties. */
public class NavigatorLog4jAppenderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void testAppender() throws Exception {
    File dir = tmp.newFolder();
    Properties log4j = new Properties();
    log4j.setProperty("log4j.logger.org.apache.hadoop.hdfs.server.namenode.FSNamesystem.audit",
        "INFO,NAV");
    log4j.setProperty("log4j.appender.NAV", NavigatorLog4jAppender.class.getName());
    log4j.setProperty("log4j.appender.NAV.ConfigPath",
        HdfsAuditLoggerTest.writeProps(dir).getPath());
    // log4j must be configured before the cluster starts so audit events already reach NAV; the
    // plain Configuration adds no logger of its own.
    PropertyConfigurator.configure(log4j);
    HdfsAuditLoggerTest.runAndCheck(new Configuration(), dir, null);
  }
}
