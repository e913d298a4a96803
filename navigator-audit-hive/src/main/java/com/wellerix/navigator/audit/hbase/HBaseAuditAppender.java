/*
 * Supplies the appender base with the processing pipeline of the one shared HBase audit pipeline,
 * built from this appender's config file.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AppenderBase;
import com.wellerix.navigator.audit.AuditEventPipeline;

public class HBaseAuditAppender extends AppenderBase {

 @Override
  protected AuditEventPipeline createProcessingPipeline() {
    return HBaseAuditPipeline.getInstance(configFile).getProcessingPipeline();
  }

}
