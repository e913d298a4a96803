/*
 * Builds the processing pipeline for this log4j appender from HBaseAuditPipeline.getInstance,
 * using the appender constant, the inherited config file and the CDH57 compatibility helper.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AppenderBase;
import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPluginConstants;

/**
 * Class that implements log4j API to append HBase audit events.
 */
public class HBaseAuditAppender extends AppenderBase {

  @Override
  protected AuditEventPipeline createProcessingPipeline() {
    return HBaseAuditPipeline.getInstance(AuditPluginConstants.HBASE_AUDIT_APPENDER, configFile,
        new CDH57HBaseCompatibilityUtil()).getProcessingPipeline();
  }
}
