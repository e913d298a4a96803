package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.AuditEventPipeline.PipelineStageProcessor;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A helper class to set up an audit processing pipeline.
 */
public class AuditPipeline {

  /** Common processing stages that are configured by default. */
  public static AuditEventPipeline
  setUpProcessingPipeline(
      String pipelineName,
      File config,
      AuditEventPipeline.ShutdownHook shutDownHook,
      PipelineStageProcessor... stageProcessors) {

    // Caller stages come first, followed by the three fixed ones: filter, tracker, and save last.
    // For example, two caller stages give an array of five.
    PipelineStageProcessor[] stages =
        new PipelineStageProcessor[stageProcessors.length + 3];
    int i = 0;
    for (PipelineStageProcessor preProcessor : stageProcessors) {
      stages[i++] = preProcessor;
    }

    // All pipelines should have a filter to filter events out.
    stages[i++] = new AuditFilterStage();

    // All pipelines must configure a tracker as the second to last stage.
    stages[i++] = new TrackerStage();

    // All pipelines must configure the audit log required for auditing.
    stages[i++] = new EventSaveStage(pipelineName);

    return new AuditEventPipeline(config, stages, shutDownHook);
  }

  /**
   * Passes events through unchanged; its only job is refreshing the shared service name whenever
   * config is updated.
   */
  public static class ServiceNameUpdateStage implements PipelineStageProcessor {

    private final AtomicReference<String> serviceName;

    public ServiceNameUpdateStage(AtomicReference<String> serviceName) {
      this.serviceName = serviceName;
    }

    @Override
    public Object onEvent(Object event) {
      return event;
    }

    @Override
    public void updateConfig(Properties props) {
      // Replaces the value seen by every holder of this reference.
      serviceName.set(ClientProperties.SERVICE_NAME.get(props));
    }

    @Override
    public void onEventDropped() {}
  }
}
