package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AppenderBase;
import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;

/**
 * A {@link org.apache.log4j.Appender} implementation that reads configuration
 * from the client configuration file.
 */
public class NavigatorLog4jAppender extends AppenderBase {

  @Override
  protected AuditEventPipeline createProcessingPipeline() {
    // Uses the same shutdown hook as HdfsAuditLogger, but its last stage is EventParserStage
    // instead of the service-name stage.
    return AuditPipeline.setUpProcessingPipeline(configFile,
        new HdfsShutdownHook(), new EventParserStage());
  }
}
