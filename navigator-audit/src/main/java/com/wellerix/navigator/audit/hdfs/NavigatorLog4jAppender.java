package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AppenderBase;
import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;

public class NavigatorLog4jAppender extends AppenderBase {

  @Override
  protected AuditEventPipeline createProcessingPipeline() {
    return AuditPipeline.setUpProcessingPipeline(
        "NavigatorLog4jAppender",
        configFile,
        new HdfsShutdownHook(),
        new EventParserStage());
  }

}
