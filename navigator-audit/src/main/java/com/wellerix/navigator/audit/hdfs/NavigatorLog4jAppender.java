/*
 * Log4j appender whose pipeline reads the inherited configFile, parses each logged message with
 * EventParserStage, and stops the daemon through HdfsShutdownHook.
 */
package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AppenderBase;
import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;
import com.wellerix.navigator.audit.AuditPluginConstants;

public class NavigatorLog4jAppender extends AppenderBase {

  @Override
  protected AuditEventPipeline createProcessingPipeline() {
    return AuditPipeline.setUpProcessingPipeline(
        AuditPluginConstants.HDFS_LOG4J_APPENDER,
        configFile,
        new HdfsShutdownHook(),
        new EventParserStage());
  }

}
