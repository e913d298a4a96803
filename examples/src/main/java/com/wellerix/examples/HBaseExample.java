/*
 * Starts an HBase mini cluster whose master and regions load the AccessController next to the
 * audit coprocessors, and routes the AccessController's security logger through log4j into the
 * audit appender. One temporary directory holds the plug-ins' properties file, the cluster's data
 * and the audit logs. The properties file is written first, then log4j and the cluster
 * configuration point at it, and only then does the cluster start. After a create, put, get, scan,
 * a get by a user without grants and a table delete, the cluster is stopped and the audit lines
 * naming the example table are printed.
 */
package com.wellerix.examples;

import com.wellerix.navigator.audit.hbase.HBaseAuditAppender;
import com.wellerix.navigator.audit.hbase.MasterAuditCoProcessor;
import com.wellerix.navigator.audit.hbase.RegionAuditCoProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.security.User;
import org.apache.hadoop.hbase.security.access.AccessControlLists;
import org.apache.hadoop.hbase.security.access.AccessController;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * HBase plug-ins: an HBase mini cluster (HBaseTestingUtility) with the AccessController on
 * loads MasterAuditCoProcessor, RegionAuditCoProcessor and, through log4j, HBaseAuditAppender on
 * the AccessController's security log; a few requests (one denied), then the audit events
 * written to the audit log dir for the example's table.
 */
public class HBaseExample {
  public static void main(String[] args) throws Exception {
    File dir = Files.createTempDirectory("hbase-audit").toFile();
    // HBaseTestingUtility takes its data base directory from this system property, so it must be
    // set before the utility is built below.
    System.setProperty("test.build.data.basedirectory", new File(dir, "cluster").getPath());

    // The plug-ins' properties file.
    Properties props = new Properties();
    props.setProperty("navigator.client.serviceName", "hbase1");
    // The role name is also the prefix that the audit log files are matched on at the end.
    props.setProperty("navigator.client.roleName", "hbase1-MASTER");
    props.setProperty("navigator.client.roleType", "MASTER");
    props.setProperty("navigator.audit_log_dir", dir.getPath());
    File propsFile = new File(dir, "navigator.client.properties");
    try (Writer out = new FileWriter(propsFile)) {
      props.store(out, null);
    }

    // The appender, as the HBase daemons' log4j.properties would attach it.
    String logger = "SecurityLogger." + AccessController.class.getName();
    Properties log4j = new Properties();
    // TRACE lets through every level the security logger writes at; with additivity off, its
    // events go only to the audit appender and not to the root logger.
    log4j.setProperty("log4j.logger." + logger, "TRACE,NAV");
    log4j.setProperty("log4j.additivity." + logger, "false");
    log4j.setProperty("log4j.appender.NAV", HBaseAuditAppender.class.getName());
    log4j.setProperty("log4j.appender.NAV.ConfigPath", propsFile.getPath());
    PropertyConfigurator.configure(log4j);
    // These quiet only the cluster's own logging: the security logger's name does not start with
    // org.apache.hadoop, and it keeps its own TRACE level.
    Logger.getRootLogger().setLevel(Level.ERROR);
    Logger.getLogger("org.apache.hadoop").setLevel(Level.FATAL);

    // The coprocessors and the AccessController, as hbase-site.xml would load them.
    final HBaseTestingUtility util = new HBaseTestingUtility();
    Configuration conf = util.getConfiguration();
    String ac = AccessController.class.getName();
    conf.set("hbase.coprocessor.master.classes", ac + "," + MasterAuditCoProcessor.class.getName());
    conf.set("hbase.coprocessor.region.classes", ac + "," + RegionAuditCoProcessor.class.getName());
    conf.set("hbase.coprocessor.regionserver.classes", ac);
    conf.setBoolean("hbase.security.authorization", true);
    String me = User.getCurrent().getShortName();
    // The current user is a superuser, so the example's own requests pass the AccessController;
    // the user bob below is not one and has no grants.
    conf.set("hbase.superuser", me + "," + me + ".hfs.0");
    conf.set("cloudera.navigator.client.config", propsFile.getPath());
    util.startMiniCluster();
    try {
      // Waits for the table that the AccessController keeps its permissions in before any request
      // is made.
      util.waitTableEnabled(AccessControlLists.ACL_TABLE_NAME);
      final TableName name = TableName.valueOf("example");
      final byte[] f = Bytes.toBytes("f");
      Table table = util.createTable(name, f);
      System.out.println("created table example, family f");
      table.put(new Put(Bytes.toBytes("row1")).addColumn(f, Bytes.toBytes("city"), Bytes.toBytes("Oslo")));
      System.out.println("put row1 f:city = Oslo");
      System.out.println("get row1 f:city: " + Bytes.toString(
          table.get(new Get(Bytes.toBytes("row1")).addColumn(f, Bytes.toBytes("city"))).value()));
      System.out.println("scan f: " + table.getScanner(new Scan().addFamily(f)).next());
      try {
        // Bob's request needs its own connection made inside runAs, so that it carries bob's
        // identity and not the current user's; a denial shows up as an exception whose class name
        // is printed.
        User.createUserForTesting(conf, "bob", new String[0]).runAs(
            new PrivilegedExceptionAction<Object>() {
              @Override
              public Object run() throws Exception {
                try (Connection c = ConnectionFactory.createConnection(util.getConfiguration())) {
                  return c.getTable(name).get(new Get(Bytes.toBytes("row1")));
                }
              }
            });
        System.out.println("bob's get: allowed");
      } catch (Exception e) {
        System.out.println("bob's get: " + e.getClass().getSimpleName());
      }
      Admin admin = util.getHBaseAdmin();
      // HBase deletes only a disabled table.
      admin.disableTable(name);
      admin.deleteTable(name);
      System.out.println("disabled and deleted table example");
    } finally {
      util.shutdownMiniCluster();
    }

    // One pipeline per JVM serves all three plug-ins, so they write to one audit log.
    for (File log : dir.listFiles()) {
      if (log.getName().startsWith("hbase1-MASTER-")) {
        System.out.println("audit log " + log.getName() + ", events on table example:");
        for (String line : Files.readAllLines(log.toPath())) {
          if (line.contains("\"tableName\":\"example\"")) {
            System.out.println("  " + line);
          }
        }
      }
    }
  }
}
