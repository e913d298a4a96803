/*
 * Writes a temporary client properties file naming a role, a service and an audit log directory,
 * points a HiveConf at it, then drives three audit hooks with hand-built inputs: a table creation,
 * a finished insert by bob and a denied select by eve. The properties file is written first so it
 * exists before any hook is handed the configuration. The same temporary directory then holds the
 * audit files, which the final loop prints.
 */
package com.wellerix.examples;

import com.wellerix.navigator.audit.hive.HiveExecHookContext;
import com.wellerix.navigator.audit.hive.HiveMetaStoreEventListener;
import com.wellerix.navigator.audit.hive.HiveSentryOnFailureHook;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.hadoop.fs.ContentSummary;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.metastore.HiveMetaStore.HMSHandler;
import org.apache.hadoop.hive.metastore.events.CreateTableEvent;
import org.apache.hadoop.hive.ql.QueryPlan;
import org.apache.hadoop.hive.ql.hooks.HookContext;
import org.apache.hadoop.hive.ql.hooks.ReadEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity;
import org.apache.hadoop.hive.ql.metadata.AuthorizationException;
import org.apache.hadoop.hive.ql.metadata.Table;
import org.apache.hadoop.hive.ql.plan.HiveOperation;
import org.apache.hadoop.hive.ql.session.SessionState;
import org.apache.sentry.binding.hive.SentryOnFailureHookContextImpl;
import org.apache.sentry.core.model.db.Database;

/**
 * Does the host's part for the Hive query hook, the metastore listener and the Sentry
 * failure hook (no Hive host runs on Java 17), then prints the audit events they wrote.
 */
public class HiveExample {
  public static void main(String[] args) throws Exception {
    // One directory serves as both the config location and the audit log directory, so the output
    // can be found afterwards without another setting.
    File dir = Files.createTempDirectory("hive-example").toFile();
    File config = new File(dir, "navigator.client.properties");
    try (FileWriter w = new FileWriter(config)) {
      // The role name hive-1 is the prefix the final loop filters on, so the two must change
      // together.
      w.write("navigator.client.roleName=hive-1\nnavigator.client.serviceName=hive\n"
          + "navigator.audit_log_dir=" + dir.getPath() + "\n");
    }
    // hive-site.xml / the metastore's and HiveServer2's configuration carry this
    HiveConf conf = new HiveConf();
    conf.set("cloudera.navigator.client.config", config.getPath());

    // the metastore: hive.metastore.event.listeners
    new HiveMetaStoreEventListener(conf).onCreateTable(new CreateTableEvent(
        new Table("sales", "orders").getTTable(), true, new HMSHandler("metastore", conf, false)));

    // HiveServer2 after a query: hive.exec.post.hooks
    SessionState ss = new SessionState(conf);
    SessionState.setCurrentSessionState(ss);
    ss.setCommandType(HiveOperation.QUERY);
    QueryPlan plan = new QueryPlan();
    plan.setQueryString("insert into table sales.copy select * from sales.orders");
    // The plan reads sales.orders and inserts into sales.copy, matching the query string.
    plan.setInputs(new HashSet<>(Arrays.asList(new ReadEntity(new Table("sales", "orders")))));
    plan.setOutputs(new HashSet<>(Arrays.asList(
        new WriteEntity(new Table("sales", "copy"), WriteEntity.WriteType.INSERT))));
    // The HookContext supplies the user and client address, here bob at 127.0.0.1.
    new HiveExecHookContext().run(
        new HookContext(plan, conf, new HashMap<String, ContentSummary>(), "bob", "127.0.0.1"));

    // Sentry denying a query: sentry.hive.failure.hooks
    new HiveSentryOnFailureHook().run(new SentryOnFailureHookContextImpl(
        "select * from sales.orders", new HashSet<>(plan.getInputs()), new HashSet<WriteEntity>(),
        HiveOperation.QUERY, new Database("sales"), null, null, null, "eve", "127.0.0.2",
        new AuthorizationException("denied"), conf));

    // listFiles returns null if the directory cannot be read.
    for (File f : dir.listFiles()) {
      // The prefix skips the properties file.
      if (f.getName().startsWith("hive-1-")) {
        System.out.println("== " + f.getName());
        for (String line : Files.readAllLines(f.toPath())) {
          System.out.println(line);
        }
      }
    }
  }
}
