/*
 * Plugs into the NameNode as an HdfsAuditLogger subclass and forwards initialize and every
 * nine-argument audit callback to one HdfsAuditLoggerImpl shared by all instances through a static
 * field.
 */
package com.wellerix.navigator.audit.hdfs;

import java.net.InetAddress;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.security.token.delegation.DelegationTokenSecretManager;
import org.apache.hadoop.hdfs.server.namenode.HdfsAuditLogger;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.log4j.Logger;

/**
 * A CDH5 {@link HdfsAuditLogger} that delegates to {@link HdfsAuditLoggerImpl}.
 */
public class HdfsAuditLoggerCdh5  extends HdfsAuditLogger {

  private static final Logger LOGGER =
      Logger.getLogger(HdfsAuditLoggerCdh5.class);

  /**
   * Shared by all instances, so a second initialize replaces the pipeline used by every instance
   * of this class.
   */
  private static final HdfsAuditLoggerImpl impl;

  static {
    impl = new HdfsAuditLoggerImpl();
  }

  public HdfsAuditLoggerCdh5() {
  }

  @Override
  public void initialize(Configuration conf) {
    LOGGER.info("Initializing Cloudera Navigator audit logger");
    impl.initialize(conf);
  }

  @Override
  public void logAuditEvent(boolean succeeded, String userName, InetAddress addr, String cmd, String src, String dst,
                            FileStatus stat, UserGroupInformation ugi, DelegationTokenSecretManager dtSecretManager) {
    impl.logAuditEvent(succeeded, userName, addr, cmd, src, dst, stat, ugi, dtSecretManager);
  }
}
