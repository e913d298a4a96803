/*
 * Pre-processing stage that turns a log4j LoggingEvent into a parsed event through the subclass's
 * parse method. Any other event passes through untouched. A null result from parse makes the
 * pipeline drop the event and call onEventDropped, which counts it as a parse error.
 */
package com.wellerix.navigator.audit;

import java.util.Properties;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Base for event processors that parse log lines into audit events.
 */
public abstract class AbstractParserStage
    implements AuditEventPipeline.PreProcessor {

  private String serviceName;

  @Override
  public Object onEvent(Object event) {
    if (!(event instanceof LoggingEvent)) {
      return event;
    }

    LoggingEvent logEvent = (LoggingEvent) event;
    return parse(logEvent.getMessage().toString(), logEvent.getTimeStamp());
  }

  @Override
  public void onEventDropped() {
    AuditCounters.getInstance().incrementParseErrors();
  }

  @Override
  public void updateConfig(Properties props) {
    serviceName = ClientProperties.SERVICE_NAME.get(props);
  }

  protected String getServiceName() {
    return serviceName;
  }

  protected String parseIpAddress(String ip) {
    if (ip != null) {
      int slash = ip.indexOf('/');
      if (slash >= 0 && slash < ip.length() - 1) {
        ip = ip.substring(slash + 1);
      }
    }
    return ip;
  }

  protected abstract Object parse(String message, long ts);

}
