/*
 * Writes one client properties file (audit log dir, role name hive-1, service hive) and a HiveConf
 * that names it. The tests then act as Hive, its metastore and Sentry would: the exec hook gets
 * hand-built QueryPlans, the metastore listener gets events, and the Sentry failure hook gets
 * denied contexts. newEvents keeps a static offset, so each call returns only the lines written
 * since the previous call. summary sorts its lines, so the assertions check which events exist and
 * not their order. Names are expected in lower case, and the user, address, allowed flag and
 * service are checked for each event.
 */
package com.wellerix.navigator.audit.hive;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.navigator.audit.ClientProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.apache.hadoop.fs.ContentSummary;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.metastore.HiveMetaStore.HMSHandler;
import org.apache.hadoop.hive.metastore.TableType;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.PartitionListComposingSpec;
import org.apache.hadoop.hive.metastore.api.PartitionSpec;
import org.apache.hadoop.hive.metastore.events.*;
import org.apache.hadoop.hive.metastore.partition.spec.PartitionSpecProxy;
import org.apache.hadoop.hive.ql.QueryPlan;
import org.apache.hadoop.hive.ql.exec.DDLTask;
import org.apache.hadoop.hive.ql.exec.Task;
import org.apache.hadoop.hive.ql.hooks.HookContext;
import org.apache.hadoop.hive.ql.hooks.ReadEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity.WriteType;
import org.apache.hadoop.hive.ql.metadata.AuthorizationException;
import org.apache.hadoop.hive.ql.metadata.Table;
import org.apache.hadoop.hive.ql.plan.CreateDatabaseDesc;
import org.apache.hadoop.hive.ql.plan.DDLWork;
import org.apache.hadoop.hive.ql.plan.HiveOperation;
import org.apache.hadoop.hive.ql.session.SessionState;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.sentry.binding.hive.SentryOnFailureHookContextImpl;
import org.junit.BeforeClass;
import org.junit.Test;

/** Does the host's part (Hive, its metastore, Sentry) and reads the audit log it writes. */
public class HiveAuditTest {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static File logDir;
  private static HiveConf conf;
  /**
   * The number of log lines already returned by newEvents; it is shared by all tests in the class.
   */
  private static int seen;

  @BeforeClass
  public static void setUp() throws Exception {
    File dir = Files.createTempDirectory("hive-audit").toFile();
    logDir = new File(dir, "audit");
    Properties props = new Properties();
    props.setProperty(ClientProperties.AUDIT_LOG_DIR.getName(), logDir.getPath());
    props.setProperty(ClientProperties.ROLE_NAME.getName(), "hive-1");
    props.setProperty(ClientProperties.SERVICE_NAME.getName(), "hive");
    File config = new File(dir, "navigator.client.properties");
    try (FileWriter w = new FileWriter(config)) {
      props.store(w, null);
    }
    conf = new HiveConf();
    // The only setting in conf is the path of the client properties file.
    conf.set("cloudera.navigator.client.config", config.getPath());
  }

  /** The audit log lines written since the last call, as JSON. */
  private static List<JsonNode> newEvents() throws Exception {
    List<JsonNode> all = new ArrayList<JsonNode>();
    for (File f : logDir.listFiles()) {
      if (f.getName().startsWith("hive-1-")) {
        for (String line : Files.readAllLines(f.toPath())) {
          all.add(MAPPER.readTree(line));
        }
      }
    }
    List<JsonNode> events = all.subList(seen, all.size());
    seen = all.size();
    return events;
  }

  /** "operation db.table objectType resourcePath" of each event, sorted. */
  private static List<String> summary(List<JsonNode> events) {
    // A table event with no resource path ends in a space, for example "QUERY sales.orders TABLE
    // ". A database event has an empty table name, for example "CREATEDATABASE web. DATABASE ".
    List<String> lines = new ArrayList<String>();
    for (JsonNode e : events) {
      lines.add(e.get("operation").asText() + " " + e.get("databaseName").asText() + "."
          + e.get("tableName").asText() + " " + e.get("objectType").asText() + " "
          + e.get("resourcePath").asText());
    }
    Collections.sort(lines);
    return lines;
  }

  private static void assertUser(List<JsonNode> events, String user, String ip, boolean allowed) {
    for (JsonNode e : events) {
      // All four values are joined into one string, so a mismatch shows every field at once;
      // allowed is read as a boolean.
      assertEquals(user + " " + ip + " " + allowed + " hive", e.get("username").asText() + " "
          + e.get("ipAddress").asText() + " " + e.get("allowed").asBoolean() + " "
          + e.get("serviceName").asText());
    }
  }

  @Test
  public void execHookAuditsQueryEntitiesAndDatabaseDdl() throws Exception {
    // The command type set on this session selects the operations expected below:
    // CREATETABLE_AS_SELECT gives CREATETABLE for the new table and QUERY for each input.
    SessionState ss = new SessionState(conf);
    SessionState.setCurrentSessionState(ss);
    ss.setCommandType(HiveOperation.CREATETABLE_AS_SELECT);
    // The mixed-case names are expected in the log as sales.orders.
    Table orders = new Table("Sales", "Orders");
    Table recent = new Table("sales", "recent");
    // A virtual view is expected with object type VIEW.
    recent.setTableType(TableType.VIRTUAL_VIEW);
    QueryPlan plan = new QueryPlan();
    plan.setQueryString("create table sales.copy as select * from sales.orders join sales.recent");
    plan.setInputs(new HashSet<ReadEntity>(Arrays.asList(new ReadEntity(orders),
        new ReadEntity(recent))));
    // the output that is also an input, and the directory, give no event
    plan.setOutputs(new HashSet<WriteEntity>(Arrays.asList(
        new WriteEntity(new Table("sales", "copy"), WriteType.DDL_NO_LOCK),
        new WriteEntity(orders, WriteType.INSERT), new WriteEntity(new Path("/tmp/out"), false))));
    new HiveExecHookContext().run(new HookContext(plan, conf,
        new HashMap<String, ContentSummary>(), "bob", "127.0.0.1"));
    List<JsonNode> events = newEvents();
    assertEquals(Arrays.asList("CREATETABLE sales.copy TABLE ", "QUERY sales.orders TABLE ",
        "QUERY sales.recent VIEW "), summary(events));
    assertUser(events, "bob", "127.0.0.1", true);
    // events is in write order, unlike summary's sorted copy; the first event written must carry
    // the full query text.
    assertEquals(plan.getQueryString(), events.get(0).get("operationText").asText());

    // The plan has no inputs or outputs, so the database is expected to come from the
    // CreateDatabaseDesc in the root DDL task; "Web" is logged as web with an empty table name.
    ss.setCommandType(HiveOperation.CREATEDATABASE);
    DDLTask task = new DDLTask();
    task.setWork(new DDLWork(new HashSet<ReadEntity>(), new HashSet<WriteEntity>(),
        new CreateDatabaseDesc("Web", false)));
    QueryPlan ddl = new QueryPlan();
    ddl.setQueryString("create database web");
    ddl.setInputs(new HashSet<ReadEntity>());
    ddl.setOutputs(new HashSet<WriteEntity>());
    ddl.setRootTasks(new ArrayList<Task<? extends Serializable>>(Arrays.asList(task)));
    new HiveExecHookContext().run(new HookContext(ddl, conf,
        new HashMap<String, ContentSummary>(), "bob", "127.0.0.1"));
    assertEquals(Arrays.asList("CREATEDATABASE web. DATABASE "), summary(newEvents()));

    // a partition that a query reads is named by its path
    ss.setCommandType(HiveOperation.QUERY);
    // Partition columns are needed to build a Partition of orders with the value year=2024.
    orders.setPartCols(Arrays.asList(new FieldSchema("year", "string", null)));
    QueryPlan select = new QueryPlan();
    select.setQueryString("select * from sales.orders where year = '2024'");
    select.setInputs(new HashSet<ReadEntity>(Arrays.asList(new ReadEntity(
        new org.apache.hadoop.hive.ql.metadata.Partition(orders,
            Collections.singletonMap("year", "2024"), new Path("/warehouse/orders/year=2024"))))));
    select.setOutputs(new HashSet<WriteEntity>());
    new HiveExecHookContext().run(new HookContext(select, conf,
        new HashMap<String, ContentSummary>(), "bob", "127.0.0.1"));
    List<JsonNode> partitions = newEvents();
    assertEquals(Arrays.asList("QUERY sales.orders PARTITION "), summary(partitions));
    // For a partition read, the path is expected in partitionPath while resourcePath stays empty.
    assertEquals("/warehouse/orders/year=2024", partitions.get(0).get("partitionPath").asText());
  }

  @Test
  public void execHookRunsWithoutClientConfig() throws Exception {
    // the first hook of a process, in a Hive whose conf names no client config
    Field instance = HiveAuditPipeline.class.getDeclaredField("myInstance");
    instance.setAccessible(true);
    Object pipeline = instance.get(null);
    instance.set(null, null);
    try {
      QueryPlan plan = new QueryPlan();
      plan.setInputs(new HashSet<ReadEntity>());
      plan.setOutputs(new HashSet<WriteEntity>());
      plan.setRootTasks(new ArrayList<Task<? extends Serializable>>());
      new HiveExecHookContext().run(new HookContext(plan, new HiveConf(),
          new HashMap<String, ContentSummary>(), "bob", "127.0.0.1"));
    } finally {
      // Restores the saved pipeline so the other tests keep writing to the shared log dir.
      instance.set(null, pipeline);
    }
  }

  @Test
  public void metastoreListenerAuditsSuccessfulEvents() throws Exception {
    // Ten events are expected from eleven calls. The create with success false gives none. The
    // two-partition add gives two, and the spec add gives one for its single partition.
    HiveMetaStoreEventListener listener = new HiveMetaStoreEventListener(conf);
    HMSHandler handler = new HMSHandler("test", conf, false);
    org.apache.hadoop.hive.metastore.api.Table t = new Table("Sales", "Orders").getTTable();
    Partition p1 = new Partition(Arrays.asList("2024"), "sales", "orders", 0, 0, null, null);
    Partition p2 = new Partition(Arrays.asList("2025"), "sales", "orders", 0, 0, null, null);
    PartitionSpec spec = new PartitionSpec("sales", "orders", "/warehouse/orders");
    spec.setPartitionList(new PartitionListComposingSpec(Arrays.asList(p2)));
    // The database is named in mixed case and expected in the log as web.
    Database db = new Database("Web", "", "/warehouse/web", null);
    listener.onCreateTable(new CreateTableEvent(t, true, handler));
    listener.onCreateTable(new CreateTableEvent(t, false, handler));
    listener.onAlterTable(new AlterTableEvent(t, t, true, handler));
    listener.onAddPartition(new AddPartitionEvent(t, Arrays.asList(p1, p2), true, handler));
    listener.onAddPartition(new AddPartitionEvent(t,
        PartitionSpecProxy.Factory.get(Arrays.asList(spec)), true, handler));
    listener.onLoadPartitionDone(new LoadPartitionDoneEvent(true, t,
        Collections.singletonMap("year", "2024"), handler));
    listener.onDropPartition(new DropPartitionEvent(t, p1, true, false, handler));
    listener.onDropTable(new DropTableEvent(t, true, false, handler));
    listener.onCreateDatabase(new CreateDatabaseEvent(db, true, handler));
    listener.onDropDatabase(new DropDatabaseEvent(db, true, handler));
    List<JsonNode> events = newEvents();
    assertEquals(Arrays.asList("ALTERTABLE sales.orders TABLE ",
        "ALTERTABLE_ADDPARTS sales.orders PARTITION ", "ALTERTABLE_ADDPARTS sales.orders PARTITION ",
        "ALTERTABLE_ADDPARTS sales.orders PARTITION ", "ALTERTABLE_DROPPARTS sales.orders PARTITION ",
        "CREATEDATABASE web. DATABASE ", "CREATETABLE sales.orders TABLE ",
        "DROPDATABASE web. DATABASE ", "DROPTABLE sales.orders TABLE ", "LOAD sales.orders TABLE "), summary(events));
    // With no client address in these events, the user is expected to be the process's current
    // user and the address "unknown".
    assertUser(events, UserGroupInformation.getCurrentUser().getShortUserName(), "unknown", true);
  }

  @Test
  public void sentryHookAuditsDeniedEntities() throws Exception {
    Table orders = new Table("sales", "orders");
    // Setting the data location makes the QUERY event for orders carry /warehouse/orders as its
    // resource path.
    orders.setDataLocation(new Path("/warehouse/orders"));
    HiveSentryOnFailureHook hook = new HiveSentryOnFailureHook();
    // Unlike the exec hook, this run is expected to log the DFS directory output, under
    // CREATETABLE with an empty table name. orders, both read and written, is expected only once,
    // as QUERY.
    hook.run(new SentryOnFailureHookContextImpl("create table sales.copy as select * from orders",
        new HashSet<ReadEntity>(Arrays.asList(new ReadEntity(orders))),
        new HashSet<WriteEntity>(Arrays.asList(
            new WriteEntity(new Table("sales", "copy"), WriteType.DDL_NO_LOCK),
            new WriteEntity(orders, WriteType.INSERT), new WriteEntity(new Path("/tmp/out"), false))),
        HiveOperation.CREATETABLE_AS_SELECT, new org.apache.sentry.core.model.db.Database("sales"),
        null, null, null, "eve", "127.0.0.2", new AuthorizationException("denied"), conf));
    List<JsonNode> events = newEvents();
    assertEquals(Arrays.asList("CREATETABLE . DFS_DIR /tmp/out", "CREATETABLE sales.copy TABLE ",
        "QUERY sales.orders TABLE /warehouse/orders"), summary(events));
    assertUser(events, "eve", "127.0.0.2", false);

    // With no entities, the database and table are expected to come from Sentry's objects, with
    // object type UNKNOWN. A null address is expected to appear as "unknown".
    hook.run(new SentryOnFailureHookContextImpl("create table web.t (i int)",
        new HashSet<ReadEntity>(), new HashSet<WriteEntity>(), HiveOperation.CREATETABLE,
        new org.apache.sentry.core.model.db.Database("web"),
        new org.apache.sentry.core.model.db.Table("t"), null, null, "eve", null,
        new AuthorizationException("denied"), conf));
    events = newEvents();
    assertEquals(Arrays.asList("CREATETABLE web.t UNKNOWN "), summary(events));
    assertUser(events, "eve", "unknown", false);
  }
}
