/*
 * Stops the HDFS daemon with exit status 2 when the audit pipeline calls its shutdown hook.
 */
package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AuditEventPipeline;

import org.apache.hadoop.util.ExitUtil;

class HdfsShutdownHook implements AuditEventPipeline.ShutdownHook {

  @Override
  public void shutdown(String roleType) {
    ExitUtil.terminate(2, "Audit event queue is full, terminating daemon.");
  }

}
