/*
 * Runs one HBase mini cluster with AccessController, the master and region audit coprocessors, and
 * AccessController's security logger routed to HBaseAuditAppender. All of them point at one client
 * properties file in a temp folder, with role MASTER and fail policy DROP. The tests perform
 * admin, data and denied operations, then read the JSON audit lines back from that folder, keeping
 * only lines for their own table name so the tests' events do not mix. The shutdown test does not
 * use the cluster. It builds pipelines with a stage that always throws under policy SHUTDOWN, and
 * checks which host stop method each role calls.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.ClientProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Increment;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.security.AccessDeniedException;
import org.apache.hadoop.hbase.security.User;
import org.apache.hadoop.hbase.security.access.AccessControlLists;
import org.apache.hadoop.hbase.security.access.AccessController;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.PropertyConfigurator;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The HBase plug-ins and their shutdown hook in one mini cluster, AccessController on. */
public class HBaseAuditTest {

  /**
   * Created once for the class; it holds the audit logs that every test reads.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static final byte[] F = Bytes.toBytes("f");
  private static HBaseTestingUtility util;
  private static File dir;

  /** Writes the plug-ins' properties file (service, role, audit log dir, fail policy). */
  static File writeProps(File dir, String roleType, String failPolicy) throws Exception {
    Properties p = new Properties();
    p.setProperty(ClientProperties.SERVICE_NAME.getName(), "hbase1");
    // events() finds the MASTER logs by this role name followed by a dash.
    p.setProperty(ClientProperties.ROLE_NAME.getName(), "hbase1-" + roleType);
    p.setProperty(ClientProperties.ROLE_TYPE.getName(), roleType);
    p.setProperty(ClientProperties.AUDIT_LOG_DIR.getName(), dir.getAbsolutePath());
    p.setProperty(ClientProperties.EVENT_FAIL_POLICY.getName(), failPolicy);
    File props = new File(dir, "navigator.client.properties");
    try (Writer out = new FileWriter(props)) {
      p.store(out, null);
    }
    return props;
  }

  @BeforeClass
  public static void startCluster() throws Exception {
    dir = tmp.newFolder();
    String config = writeProps(dir, "MASTER", "DROP").getPath();
    // AccessController's security logger is set to TRACE with additivity off, so its records reach
    // only the NAV appender and not the root logger.
    String logger = "SecurityLogger." + AccessController.class.getName();
    Properties log4j = new Properties();
    log4j.setProperty("log4j.logger." + logger, "TRACE,NAV");
    log4j.setProperty("log4j.additivity." + logger, "false");
    log4j.setProperty("log4j.appender.NAV", HBaseAuditAppender.class.getName());
    // The appender reads the same properties file as the coprocessors, so all of their events land
    // in the one audit log folder.
    log4j.setProperty("log4j.appender.NAV.ConfigPath", config);
    // log4j is configured before the cluster starts, so that AccessController's first records
    // already go to the appender.
    PropertyConfigurator.configure(log4j);

    util = new HBaseTestingUtility();
    Configuration conf = util.getConfiguration();
    String ac = AccessController.class.getName();
    conf.set("hbase.coprocessor.master.classes", ac + "," + MasterAuditCoProcessor.class.getName());
    conf.set("hbase.coprocessor.region.classes", ac + "," + RegionAuditCoProcessor.class.getName());
    conf.set("hbase.coprocessor.regionserver.classes", ac);
    // With authorization on, AccessController checks every request, which is what makes bob's get
    // fail in testAppenderDenied.
    conf.setBoolean("hbase.security.authorization", true);
    // The mini cluster's region server runs as <user>.hfs.0.
    String me = User.getCurrent().getShortName();
    // Both names are superusers, so the test's own setup and the cluster's internal calls pass the
    // ACL checks; bob is not listed.
    conf.set("hbase.superuser", me + "," + me + ".hfs.0");
    conf.set("cloudera.navigator.client.config", config);
    util.startMiniCluster();
    // Waits for the ACL table, so that no test runs before AccessController can answer.
    util.waitTableEnabled(AccessControlLists.ACL_TABLE_NAME);
  }

  @AfterClass
  public static void stopCluster() throws Exception {
    util.shutdownMiniCluster();
  }

  /** The events on table written so far: operation, family, qualifier, user, allowed. */
  private static List<String> events(String table) throws Exception {
    // Each call rereads every log from the start, so it returns all events for the table since the
    // cluster started, in the order they were written. A JSON null field reads as the text null;
    // for example, a put shows as "put f q%2F1 <user> true".
    List<String> events = new ArrayList<String>();
    for (File log : dir.listFiles()) {
      if (log.getName().startsWith("hbase1-MASTER-")) {
        for (String line : FileUtils.readLines(log, "UTF-8")) {
          JsonNode e = new ObjectMapper().readTree(line);
          if (table.equals(e.get("tableName").asText())) {
            // Every kept line must carry the configured service name and the loopback address; the
            // line itself is the failure message.
            Assert.assertEquals(line, "hbase1", e.get("serviceName").asText());
            Assert.assertEquals(line, "127.0.0.1", e.get("ipAddress").asText());
            events.add(e.get("operation").asText() + " " + e.get("family").asText() + " "
                + e.get("qualifier").asText() + " " + e.get("username").asText() + " "
                + e.get("allowed").asText());
          }
        }
      }
    }
    return events;
  }

  @Test
  public void testMasterCoProcessor() throws Exception {
    Admin admin = util.getHBaseAdmin();
    TableName t = TableName.valueOf("master_t");
    admin.createTable(new HTableDescriptor(t).addFamily(new HColumnDescriptor(F)));
    // Only the added family is logged for addColumn, giving "addColumn g null".
    admin.addColumn(t, new HColumnDescriptor("g"));
    admin.disableTable(t);
    admin.deleteTable(t);
    String me = User.getCurrent().getShortName();
    Assert.assertEquals(Arrays.asList("createTable null null " + me + " true",
        "addColumn g null " + me + " true", "disableTable null null " + me + " true",
        "deleteTable null null " + me + " true"), events("master_t"));
  }

  @Test
  public void testRegionCoProcessor() throws Exception {
    // util.createTable also goes through the master, so the expected list starts with createTable.
    Table table = util.createTable(TableName.valueOf("region_t"), F);
    byte[] row = Bytes.toBytes("r");
    // The slash in the qualifier is expected in the log as %2F.
    byte[] q = Bytes.toBytes("q/1");
    table.put(new Put(row).addColumn(F, q, Bytes.toBytes("v")));
    table.get(new Get(row).addColumn(F, q));
    table.delete(new Delete(row).addColumns(F, q));
    // The scanner is closed at once; only its opening is expected, as scannerOpen with the family
    // and no qualifier.
    table.getScanner(new Scan().addFamily(F)).close();
    table.increment(new Increment(row).addColumn(F, Bytes.toBytes("n"), 1));
    String me = User.getCurrent().getShortName();
    Assert.assertEquals(Arrays.asList("createTable null null " + me + " true",
        "put f q%2F1 " + me + " true", "get f q%2F1 " + me + " true",
        "delete f q%2F1 " + me + " true", "scannerOpen f null " + me + " true",
        "increment f n " + me + " true"), events("region_t"));
  }

  @Test
  public void testAppenderDenied() throws Exception {
    final TableName t = TableName.valueOf("denied_t");
    // The test user creates the table and reads a row, giving two allowed events before bob tries.
    util.createTable(t, F).get(new Get(Bytes.toBytes("r")));
    try {
      // runAs makes the connection opened inside run authenticate as bob, a user with no groups
      // and no grants.
      User.createUserForTesting(util.getConfiguration(), "bob", new String[0]).runAs(
          new PrivilegedExceptionAction<Object>() {
            @Override
            public Object run() throws Exception {
              try (Connection c = ConnectionFactory.createConnection(util.getConfiguration())) {
                return c.getTable(t).get(new Get(Bytes.toBytes("r")));
              }
            }
          });
      // Reached only if bob's get returns instead of throwing AccessDeniedException.
      Assert.fail("bob's get allowed");
    } catch (AccessDeniedException expected) {
    }
    // The allowed createTable and get leave only the coprocessors' events; the denied get one.
    String me = User.getCurrent().getShortName();
    Assert.assertEquals(Arrays.asList("createTable null null " + me + " true",
        "get f null " + me + " true", "get f null bob false"), events("denied_t"));
  }

  @Test
  public void testShutdownHook() throws Exception {
    final List<String> stopped = new ArrayList<String>();
    // Records each stop request instead of stopping anything, so the test can see which stop each
    // role's hook calls.
    HBaseCompatibilityUtil hBaseUtil = new CDH57HBaseCompatibilityUtil() {
      @Override
      public void stopMaster() {
        stopped.add("master");
      }

      @Override
      public void stopRegionServer() {
        stopped.add("regionserver");
      }
    };
    // Throws on every event, so each fed event fails a stage and triggers the fail policy.
    AuditEventPipeline.PipelineStageProcessor failing = new AuditEventPipeline.PipelineStageProcessor() {
      @Override
      public Object onEvent(Object event) {
        throw new IllegalStateException("audit log full");
      }

      @Override
      public void onEventDropped() {
      }

      @Override
      public void updateConfig(Properties props) {
      }
    };
    // Each role gets its own folder and properties file with policy SHUTDOWN, and one PUT event is
    // fed; MASTER is expected to stop the master and REGIONSERVER the region server, in that
    // order.
    for (String roleType : new String[] {"MASTER", "REGIONSERVER"}) {
      File props = writeProps(tmp.newFolder(), roleType, "SHUTDOWN");
      new HBaseAuditPipeline(props, "hbase1", hBaseUtil, new HBaseShutdownHook(hBaseUtil), failing)
          .processSingleEvent(HBaseOperations.PUT, F, F);
    }
    Assert.assertEquals(Arrays.asList("master", "regionserver"), stopped);
    try {
      // A role type with no stop action must be refused with IllegalArgumentException.
      new HBaseShutdownHook(hBaseUtil).shutdown("GATEWAY");
      Assert.fail("unknown role type accepted");
    } catch (IllegalArgumentException expected) {
    }
  }
}
