package com.wellerix.examples;

import com.wellerix.navigator.audit.hdfs.HdfsAuditLoggerCdh5;
import com.wellerix.navigator.audit.hdfs.NavigatorLog4jAppender;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * HDFS plug-ins: a NameNode (MiniDFSCluster) loads the audit logger HdfsAuditLoggerCdh5
 * and, through log4j, NavigatorLog4jAppender on its own audit log; a few file operations, then
 * the audit events written to the audit log dir.
 */
public class HdfsExample {
  public static void main(String[] args) throws Exception {
    // This is set first so the mini cluster's logging stays quiet from the start.
    Logger.getRootLogger().setLevel(Level.ERROR);
    File dir = Files.createTempDirectory("hdfs-audit").toFile();

    // The plug-ins' properties file.
    Properties props = new Properties();
    props.setProperty("navigator.client.serviceName", "hdfs1");
    // The role name starts the audit log file names, and the scan at the end matches on
    // "namenode1-".
    props.setProperty("navigator.client.roleName", "namenode1");
    props.setProperty("navigator.audit_log_dir", dir.getPath());
    File propsFile = new File(dir, "navigator.client.properties");
    try (Writer out = new FileWriter(propsFile)) {
      props.store(out, null);
    }

    // The appender, as the NameNode's log4j.properties would attach it.
    Properties log4j = new Properties();
    // INFO passes the NameNode's audit lines to NAV. Additivity off keeps them out of the root
    // logger.
    log4j.setProperty("log4j.logger.org.apache.hadoop.hdfs.server.namenode.FSNamesystem.audit",
        "INFO,NAV");
    log4j.setProperty("log4j.additivity.org.apache.hadoop.hdfs.server.namenode.FSNamesystem.audit",
        "false");
    log4j.setProperty("log4j.appender.NAV", NavigatorLog4jAppender.class.getName());
    log4j.setProperty("log4j.appender.NAV.ConfigPath", propsFile.getPath());
    PropertyConfigurator.configure(log4j);

    // The audit logger; "default" keeps the NameNode's own audit log, which the appender reads.
    Configuration conf = new Configuration();
    conf.set("dfs.namenode.audit.loggers", "default," + HdfsAuditLoggerCdh5.class.getName());
    // This is the same file the appender gets through ConfigPath.
    conf.set("cloudera.navigator.client.config", propsFile.getPath());
    // This keeps the cluster's storage under the temp dir alongside the audit logs.
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, new File(dir, "dfs").getPath());
    MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
    try {
      FileSystem fs = cluster.getFileSystem();
      System.out.println("mkdirs /example: " + fs.mkdirs(new Path("/example")));
      try (FSDataOutputStream out = fs.create(new Path("/example/a.txt"))) {
        out.writeUTF("hello");
      }
      System.out.println("created /example/a.txt");
      System.out.println("rename to b.txt: "
          + fs.rename(new Path("/example/a.txt"), new Path("/example/b.txt")));
      // Octal 0600 is 384 decimal: read and write for the owner, nothing for group or others,
      // printed as rw-------.
      fs.setPermission(new Path("/example/b.txt"), new FsPermission((short) 0600));
      System.out.println("permission of b.txt: "
          + fs.getFileStatus(new Path("/example/b.txt")).getPermission());
      // The delete is recursive because /example still holds b.txt. A non-recursive delete of a
      // non-empty directory fails.
      System.out.println("delete /example: " + fs.delete(new Path("/example"), true));
    } finally {
      cluster.shutdown();
    }

    // Both plug-ins write through one audit log writer, so each operation shows up twice.
    for (File log : dir.listFiles()) {
      // The prefix skips the properties file and the dfs dir, and empty files are not printed.
      if (log.getName().startsWith("namenode1-") && log.length() > 0) {
        System.out.println("audit log " + log.getName() + ":");
        for (String line : Files.readAllLines(log.toPath())) {
          System.out.println("  " + line);
        }
      }
    }
  }
}
