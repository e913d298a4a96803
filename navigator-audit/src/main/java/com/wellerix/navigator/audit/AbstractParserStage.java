package com.wellerix.navigator.audit;

import java.util.Properties;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Pipeline processor base class that calls {@link #parse(String, long)} for every event, and
 * properly counts the number of parse errors in case the pipeline drops the event.
 */
public abstract class AbstractParserStage implements AuditEventPipeline.PipelineStageProcessor {

  /** The service name, so that events can be properly identified. */
  private String serviceName;

  @Override
  public Object onEvent(Object event) {
    // Objects that are not log4j LoggingEvents pass through unchanged.
    if (!(event instanceof LoggingEvent)) {
      return event;
    }
    LoggingEvent logEvent = (LoggingEvent) event;
    return parse(logEvent.getMessage().toString(), logEvent.getTimeStamp());
    
  }
  
  @Override
  public void onEventDropped() {
    // The pipeline calls this when this stage's parse returned null or threw, so it counts as a
    // parse error.
    AuditCounters.getInstance().incrementParseErrors();
  }

  @Override
  public void updateConfig(Properties props) {
    this.serviceName = ClientProperties.SERVICE_NAME.get(props);
  }

  protected String getServiceName() {
    return serviceName;
  }

  protected abstract Object parse(String message, long timestamp);

  protected String parseIpAddress(String ip) {
    if (ip != null) {
      int slash = ip.indexOf('/');
      if (slash >= 0 && slash < ip.length() - 1) {
        return ip.substring(slash + 1);
      }
    }
    return ip;
  }

}
