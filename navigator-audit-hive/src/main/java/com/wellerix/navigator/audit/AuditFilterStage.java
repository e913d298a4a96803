/*
 * Pre-processing stage that drops events rejected by a filter read from JSON config, counting each
 * dropped event as an audit filter.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.filter.AuditFilter;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Filter AuditEvents before they are sent to navigator server.
 */
public class AuditFilterStage implements AuditEventPipeline.PreProcessor {

  private static final Logger LOG =
      Logger.getLogger(AuditFilterStage.class);

  private AuditFilter filter;

  @Override
  public Object onEvent(Object event) {
    // With no filter configured, every event passes. Returning null makes the pipeline stop
    // processing the event and call onEventDropped.
    return (filter == null || filter.accept(event)) ? event : null;
  }

  @Override
  public void onEventDropped() {
    AuditCounters.getInstance().incrementAuditFilters();
  }

  @Override
  public void updateConfig(Properties props) {
    // Cleared first, so a missing, empty or unparsable filter property leaves no filter, and every
    // event then passes.
    filter = null;
    String jsonFilter = ClientProperties.AUDIT_EVENT_FILTER.get(props);
    if (jsonFilter == null || jsonFilter.isEmpty()) {
      return;
    }
    ObjectMapper mapper = new ObjectMapper();
    try {
      filter = mapper.readValue(jsonFilter, AuditFilter.class);
    } catch (Exception e) {
      LOG.warn("Error converting JSON object.", e);
    }
  }
}
