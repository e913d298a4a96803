/*
 * Turns NameNode audit callbacks into AvroHdfsAuditEvent records and feeds them to an audit
 * pipeline. initialize must run first: it reads two configuration keys and builds the pipeline
 * with a shutdown hook and a stage that fills in serviceName. logAuditEvent drops every event
 * until that name is set, then builds the event from the callback arguments and passes it to the
 * pipeline.
 */
package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;
import com.wellerix.navigator.audit.AuditPluginConstants;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.ipc.AvroHdfsAuditEvent;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.hdfs.security.token.delegation.DelegationTokenIdentifier;
import org.apache.hadoop.hdfs.security.token.delegation.DelegationTokenSecretManager;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.security.token.TokenIdentifier;

/**
 * Builds HDFS audit events and feeds them into the Cloudera Navigator
 * audit pipeline.
 */
public class HdfsAuditLoggerImpl {

  private Log LOG = LogFactory.getLog(HdfsAuditLoggerImpl.class);

  private AuditEventPipeline pipeline;
  /**
   * The same reference is handed to the ServiceNameUpdateStage in initialize, which is how a name
   * set there becomes visible to logAuditEvent.
   */
  private final AtomicReference<String> serviceName = new AtomicReference<String>();
  /**
   * Only ever set to true, so a later initialize with the flag off does not clear it.
   */
  private boolean addSetOwnerTarget;

  public HdfsAuditLoggerImpl() {
  }

  void initialize(Configuration conf) {
    String configPath = conf.get("cloudera.navigator.client.config", "");
    // Optionally append the new owner to the operation name
    String setOwnerNewTarget = conf.get("cloudera.navigator.audit.hdfs.setOwner.addTarget", "false");
    // Case-sensitive match, so "TRUE" or "yes" leave the flag off.
    if (setOwnerNewTarget.equals("true")) {
      addSetOwnerTarget = true;
    }

    pipeline = AuditPipeline.setUpProcessingPipeline(AuditPluginConstants.HDFS_AUDIT_LOGGER,
        new File(configPath),
        new HdfsShutdownHook(), new AuditPipeline.ServiceNameUpdateStage(serviceName));
  }

  void logAuditEvent(boolean succeeded, String userName, InetAddress addr,
                     String cmd, String src, String dst, FileStatus stat,
                     UserGroupInformation ugi, DelegationTokenSecretManager dtsm) {
    // Null until the pipeline stage supplies a name; events logged before then are dropped.
    if (serviceName.get() == null) {
      return;
    }

    String perms = null;
    String command = cmd;
    // Without a FileStatus, permissions stay null and no new owner is appended to a setOwner
    // command.
    if (stat != null) {
      perms = stat.getPermission().toString();
      if (addSetOwnerTarget && "setOwner".equals(cmd)) {
        // For example, cmd "setOwner" with a new owner of "svc" is recorded as the operation
        // "setOwner: svc".
        command = command.concat(": ").concat(stat.getOwner());
      }
    }

    UserInfo userInfo = new UserInfo(userName);
    // The event time is the time this method runs, not a time taken from the file status.
    AvroHdfsAuditEvent event = AvroHdfsAuditEvent.newBuilder()
        .setServiceName(serviceName.get())
        .setEventTime(System.currentTimeMillis())
        .setAllowed(succeeded)
        .setUsername(userInfo.getUsername())
        .setImpersonator(userInfo.getImpersonator())
        .setIpAddress(addr != null ? addr.getHostAddress() : null)
        .setOperation(command)
        .setSrc(src)
        .setDest(dst)
        .setPermissions(perms)
        .setDelegationTokenId(getDelegationTokenId(ugi, dtsm))
        .build();

    pipeline.feedEvent(event);
  }

  /**
   * Returns the tracking id of the first DelegationTokenIdentifier on the caller, but only when
   * both arguments are non-null and the caller authenticated with a token. In every other case,
   * including no matching identifier, it returns null.
   */
  private String getDelegationTokenId(UserGroupInformation ugi, DelegationTokenSecretManager dtsm) {
    if (ugi != null && dtsm != null && ugi.getAuthenticationMethod() ==
        UserGroupInformation.AuthenticationMethod.TOKEN) {
      for (TokenIdentifier tid: ugi.getTokenIdentifiers()) {
        if (tid instanceof DelegationTokenIdentifier) {
          DelegationTokenIdentifier dtid = (DelegationTokenIdentifier)tid;
          return dtsm.getTokenTrackingId(dtid);
        }
      }
    }
    return null;
  }

}
