/*
 * Builds the standard audit pipeline. The caller's pre-processors run first, followed by the audit
 * filter and tracker stages, and a single upload stage consumes the queued batches. One
 * NavPluginPerfMetrics instance is shared by the upload stage and the pipeline, so production and
 * consumption rates are measured on the same object.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.audit.metrics.NavPluginPerfMetrics;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

public class AuditPipeline {
  /*
  * Sets up a processing pipeline for audit events. The audit filter and
  * tracker stages are appended to the given pre-processors, and events are
  * uploaded by the post-processing stage.
   */
  public static AuditEventPipeline setUpProcessingPipeline(File config,
      AuditEventPipeline.ShutdownHook shutDownHook,
      AuditEventPipeline.PreProcessor... preProcessors) {
    // Two extra slots for the filter and tracker stages. They go after the caller's stages, so
    // filtering sees what the caller's stages (such as parsers) produce.
    AuditEventPipeline.PreProcessor[] preStages =
        new AuditEventPipeline.PreProcessor[preProcessors.length + 2];
    int i = 0;

    for (AuditEventPipeline.PreProcessor preProcessor : preProcessors) {
      preStages[i++] = preProcessor;
    }
    preStages[i++] = new AuditFilterStage();
    preStages[i] = new TrackerStage();
    NavPluginPerfMetrics perfMetrics = new NavPluginPerfMetrics();

    AuditEventPipeline.PostProcessor[] postStages =
        new AuditEventPipeline.PostProcessor[] { new EventUploadStage(perfMetrics) };
      return new AuditEventPipeline(config, preStages, postStages,
          shutDownHook, perfMetrics);

  }

  /**
   * Passes every event through unchanged. Its only effect is to publish the configured service
   * name into the shared reference on each config load, and it stores null when the property is
   * absent.
   */
  public static class ServiceNameUpdateStage
      implements AuditEventPipeline.PreProcessor {
    private final AtomicReference<String> serviceName;

    public ServiceNameUpdateStage(AtomicReference<String> serviceName) {
      this.serviceName = serviceName;
    }
    @Override
    public Object onEvent(Object event) {
      return event;
    }
    @Override
    public void onEventDropped() {}
    @Override
    public void updateConfig(Properties props) {
      serviceName.set(ClientProperties.SERVICE_NAME.get(props));
    }
  }
}
