package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.filter.AuditFilter;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Pipeline processor plugin that allows users to specify audit event filters.  The filter is
 * specified in configuration as JSON; events it does not accept are dropped.
 */
public class AuditFilterStage implements AuditEventPipeline.PipelineStageProcessor {

  private static final Logger LOG = Logger.getLogger(AuditFilterStage.class);

  /**
   * volatile because updateConfig can run on the config checker thread while onEvent runs on the
   * threads feeding events.
   */
  private volatile AuditFilter filter;

  @Override
  public Object onEvent(Object event) {
    // With no filter every event passes. A rejected event becomes null, which makes the pipeline
    // drop it.
    return (filter == null || filter.accept(event)) ? event : null;
  }

  @Override
  public void onEventDropped() {
    AuditCounters.getInstance().incrementAuditFilters();
  }

  @Override
  public void updateConfig(Properties props) {
    String jsonFilter = ClientProperties.AUDIT_EVENT_FILTER.get(props);
    // An empty or unparsable filter sets filter to null, so all events pass rather than none.
    if (jsonFilter == null || jsonFilter.isEmpty()) {
      filter = null;
      return;
    }
    try {
      filter = new ObjectMapper().readValue(jsonFilter, AuditFilter.class);
    } catch (Exception e) {
      LOG.warn("Error converting JSON object.", e);
      filter = null;
    }
  }
}
