/*
 * Starts an in-process HDFS NameNode with an audit logger plug-in configured, runs a fixed
 * sequence of file operations under /audit, then reads the JSON lines the plug-in wrote and
 * compares them with the expected events. writeProps gives the plug-in its service name, role name
 * and log folder. runAndCheck drives the cluster and checks the output. testAuditLoggers runs this
 * twice, once per logger class, each run with its own folder and Configuration.
 */
package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.ClientProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The audit loggers loaded by a NameNode through dfs.namenode.audit.loggers. */
public class HdfsAuditLoggerTest {

  /**
   * Each run needs a fresh folder, because runAndCheck reads every file in it whose name starts
   * with "namenode1-".
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes the plug-in's properties file (service, role, audit log dir) into dir. */
  static File writeProps(File dir) throws Exception {
    Properties p = new Properties();
    p.setProperty(ClientProperties.SERVICE_NAME.getName(), "hdfs1");
    p.setProperty(ClientProperties.ROLE_NAME.getName(), "namenode1");
    // The audit log folder is the same folder the properties file goes into, which is also where
    // runAndCheck looks for the logs.
    p.setProperty(ClientProperties.AUDIT_LOG_DIR.getName(), dir.getAbsolutePath());
    File props = new File(dir, "navigator.client.properties");
    try (Writer out = new FileWriter(props)) {
      p.store(out, null);
    }
    return props;
  }

  /**
   * Runs a NameNode with conf, does the file operations, and checks the events written to the
   * audit log in dir; owner is what the setOwner operation name ends with.
   */
  static void runAndCheck(Configuration conf, File dir, String owner) throws Exception {
    // Keeps the cluster's storage inside the temporary folder; the "dfs" entry does not match the
    // "namenode1-" prefix, so the log scan skips it.
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, new File(dir, "dfs").getAbsolutePath());
    // No DataNodes are needed, since every operation below changes only NameNode metadata.
    MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).numDataNodes(0).build();
    try {
      FileSystem fs = cluster.getFileSystem();
      // The expected list follows this order: mkdirs gets rwxr-xr-x and create gets rw-r--r--, as
      // the checked output shows.
      fs.mkdirs(new Path("/audit/d"));
      fs.create(new Path("/audit/d/f"), (short) 1).close();
      fs.rename(new Path("/audit/d/f"), new Path("/audit/d/g"));
      fs.setPermission(new Path("/audit/d/g"), new FsPermission((short) 0600));
      fs.setOwner(new Path("/audit/d/g"), "alice", null);
      fs.delete(new Path("/audit/d"), true);
    } finally {
      // The cluster is shut down even if an operation throws, and always before the log files are
      // read.
      cluster.shutdown();
    }

    // The expected username is the JVM's current user, the user the operations run as.
    String user = UserGroupInformation.getCurrentUser().getShortUserName();
    List<String> events = new ArrayList<String>();
    for (File log : dir.listFiles()) {
      if (log.getName().startsWith("namenode1-")) {
        for (String line : FileUtils.readLines(log, "UTF-8")) {
          JsonNode e = new ObjectMapper().readTree(line);
          // Keeps only events for the test's paths, dropping any others the NameNode logs.
          if (e.get("src").asText().startsWith("/audit")) {
            Assert.assertEquals(line, "hdfs1", e.get("serviceName").asText());
            Assert.assertEquals(line, user, e.get("username").asText());
            Assert.assertEquals(line, "127.0.0.1", e.get("ipAddress").asText());
            Assert.assertTrue(line, e.get("allowed").asBoolean());
            // Reduces each event to "operation src dest permissions"; fields holding JSON null
            // read as the text "null".
            events.add(e.get("operation").asText() + " " + e.get("src").asText() + " "
                + e.get("dest").asText() + " " + e.get("permissions").asText());
          }
        }
      }
    }
    // A null owner leaves the name as plain "setOwner"; "alice" makes it "setOwner: alice".
    owner = owner == null ? "" : ": " + owner;
    Assert.assertEquals(Arrays.asList(
        "mkdirs /audit/d null rwxr-xr-x",
        "create /audit/d/f null rw-r--r--",
        "rename /audit/d/f /audit/d/g rw-r--r--",
        "setPermission /audit/d/g null rw-------",
        "setOwner" + owner + " /audit/d/g null rw-------",
        "delete /audit/d null null"), events);
  }

  @Test
  public void testAuditLoggers() throws Exception {
    File dir = tmp.newFolder();
    Configuration conf = new Configuration();
    conf.set("dfs.namenode.audit.loggers", HdfsAuditLoggerCdh5.class.getName());
    conf.set("cloudera.navigator.client.config", writeProps(dir).getPath());
    runAndCheck(conf, dir, null);

    // The CDH4 logger, with the new owner appended to the setOwner operation name.
    dir = tmp.newFolder();
    conf = new Configuration();
    conf.set("dfs.namenode.audit.loggers", HdfsAuditLoggerCdh4.class.getName());
    conf.set("cloudera.navigator.client.config", writeProps(dir).getPath());
    // Needed for the second logger to append the new owner, which the "alice" argument then
    // expects.
    conf.set("cloudera.navigator.audit.hdfs.setOwner.addTarget", "true");
    runAndCheck(conf, dir, "alice");
  }
}
