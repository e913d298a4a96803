/*
 * Turns NameNode audit callbacks into Avro HDFS audit events and feeds them into a processing
 * pipeline built from the client config file. initialize builds the pipeline with an HDFS shutdown
 * hook and a stage that is handed the shared serviceName reference. logAuditEvent drops every
 * event until that reference holds a name, then fills in the user, address, operation, paths and
 * permissions.
 */
package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.ipc.AvroHdfsAuditEvent;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.server.namenode.AuditLogger;

/**
 * Uses different stages to filter, parse and send audit messages to the
 * configured server.
 */
public class HdfsAuditLogger implements AuditLogger {

  private AuditEventPipeline pipeline;
  /**
   * Handed to ServiceNameUpdateStage in initialize and read on every audit call; while it is null,
   * events are discarded.
   */
  private final AtomicReference<String> serviceName = new AtomicReference<>();

  @Override
  public void initialize(Configuration conf) {
    String configFile = conf.get("cloudera.navigator.client.config", "");
    pipeline = AuditPipeline.setUpProcessingPipeline(new File(configFile),
        new HdfsShutdownHook(), new AuditPipeline.ServiceNameUpdateStage(serviceName));
  }

  @Override
  public void logAuditEvent(boolean succeeded, String userName,
      InetAddress addr, String cmd, String src, String dst, FileStatus stat) {
    if (serviceName.get() == null) {
      // No service name known yet.
      return;
    }
    // Permissions stay null when no FileStatus is supplied, and the IP address likewise stays null
    // when addr is null.
    String perms = null;
    if (stat != null) {
      perms = stat.getPermission().toString();
    }

    // The event takes both the username and the impersonator from UserInfo rather than using the
    // raw userName directly.
    UserInfo userInfo = new UserInfo(userName);

    AvroHdfsAuditEvent event = AvroHdfsAuditEvent.newBuilder()
        .setServiceName(serviceName.get())
        .setEventTime(System.currentTimeMillis())
        .setAllowed(succeeded)
        .setUsername(userInfo.getUsername())
        .setImpersonator(userInfo.getImpersonator())
        .setIpAddress(addr != null ? addr.getHostAddress() : null)
        .setOperation(cmd)
        .setSrc(src)
        .setDest(dst)
        .setPermissions(perms)
        .build();

    // The pipeline is assigned only in initialize, so this relies on initialize having run first.
    pipeline.feedEvent(event);
  }
}
