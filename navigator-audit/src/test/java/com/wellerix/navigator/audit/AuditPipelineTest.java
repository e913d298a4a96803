/*
 * Builds a pipeline from a config file that holds a filter, a tracker and a 100 metrics write
 * interval, using writeConf, confFile and auditLogDir from the base test. The test feeds four
 * events and expects one audit log line and matching counters in the metrics file: one event
 * written, two filtered, one coalesced, no exceptions.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.ipc.AvroHdfsAuditEvent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Test;

/** The filter, tracker, audit log and metrics stages of a pipeline set up from its config file. */
public class AuditPipelineTest extends AuditEventBaseTest {

  /**
   * The events differ only in operation and src, the two fields the tracker compares.
   */
  private static AvroHdfsAuditEvent event(String operation, String src) {
    return AvroHdfsAuditEvent.newBuilder().setServiceName("hdfs1").setEventTime(1L)
        .setAllowed(true).setUsername("user1").setOperation(operation).setSrc(src).build();
  }

  @Test
  public void testPipelineStages() throws Exception {
    writeConf(ClientProperties.AUDIT_EVENT_FILTER.getName(),
        "{ \"defaultAction\" : \"discard\", \"rules\" : ["
        + " { \"action\" : \"discard\", \"fields\" : [ { \"name\" : \"src\", \"match\" : \"/tmp/.*\" } ] },"
        + " { \"action\" : \"accept\", \"fields\" : [ { \"name\" : \"operation\", \"match\" : \"create|delete\" } ] } ] }",
        ClientProperties.AUDIT_EVENT_TRACKER.getName(), "{ \"fields\" : [ \"operation\", \"src\" ] }",
        ClientProperties.METRICS_WRITE_INTERVAL.getName(), "100");
    // The counters are a shared singleton, so they are reset here to make the metrics reflect only
    // these four events.
    AuditCounters.getInstance().reset();
    AuditEventPipeline pipeline = AuditPipeline.setUpProcessingPipeline("Test", confFile, null,
        new AuditPipeline.ServiceNameUpdateStage(new AtomicReference<String>()));

    pipeline.feedEvent(event("create", "/tmp/a"));   // first matching rule discards
    pipeline.feedEvent(event("create", "/data/a"));  // second rule accepts
    pipeline.feedEvent(event("open", "/data/a"));    // no rule matches: default action discards
    pipeline.feedEvent(event("create", "/data/a"));  // a repeat: coalesced

    // The log name starts with the role followed by the pipeline name "Test" passed above.
    File[] logs = auditLogDir.listFiles((dir, name) -> name.startsWith(TEST_AUDIT_ROLE + "-Test-"));
    Assert.assertEquals(1, logs.length);
    List<String> lines = FileUtils.readLines(logs[0], "UTF-8");
    Assert.assertEquals(1, lines.size());
    Assert.assertEquals("/data/a", new ObjectMapper().readTree(lines.get(0)).get("src").asText());

    Properties metrics = new Properties();
    File metricsFile = new File(auditLogDir, "metrics");
    // Metrics are written on an interval and not per event, so the loop rereads the file up to 100
    // times, 100 ms apart, until the written count reaches 1.
    for (int i = 0; i < 100 && !"1".equals(metrics.getProperty("audit_plugin_events")); i++) {
      Thread.sleep(100);
      if (metricsFile.isFile()) {
        try (Reader in = new FileReader(metricsFile)) {
          metrics.load(in);
        }
      }
    }
    Assert.assertEquals("1", metrics.getProperty("audit_plugin_events"));
    // The two filtered events are the /tmp create and the open; the coalesced one is the repeated
    // create.
    Assert.assertEquals("2", metrics.getProperty("audit_plugin_filtered"));
    Assert.assertEquals("1", metrics.getProperty("audit_plugin_coalesced"));
    Assert.assertEquals("0", metrics.getProperty("audit_plugin_exceptions"));
  }
}
