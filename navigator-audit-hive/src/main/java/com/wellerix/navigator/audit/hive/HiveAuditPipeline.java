/*
 * Keeps one audit pipeline per JVM, shared by the query hook and the metastore listener, and turns
 * holder triples into Avro events fed into it. The first getInstance call builds the pipeline.
 * generateEvent then stamps each event with the service name held at that moment.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;
import com.wellerix.navigator.ipc.AvroHiveAuditEvent;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// Singleton class - one per Hive Client/MetaStore JVM
class HiveAuditPipeline extends AuditPipeline {

  /**
   * Handed to ServiceNameUpdateStage at setup and read on every generateEvent call; it stays null
   * until something sets it.
   */
  private final AtomicReference<String> serviceName = new AtomicReference<String>();
  private AuditEventPipeline pipeline;
  private static HiveAuditPipeline myInstance = null;

  /**
   * Builds the Event Pipeline and returns the Client Pipeline instance
   */
  public synchronized static HiveAuditPipeline getInstance(String pipelineName, String configPath) {
    // Only the first call's pipelineName and configPath take effect; later calls get the same
    // instance, and their arguments are ignored.
    if (myInstance == null) {
      myInstance = new HiveAuditPipeline();
      myInstance.pipeline = setUpProcessingPipeline(pipelineName, new File(configPath),
          new HiveShutdownHook(),
          new ServiceNameUpdateStage(myInstance.serviceName));
    }
    return myInstance;
  }

  private final static class HiveShutdownHook implements
      com.wellerix.navigator.audit.AuditEventPipeline.ShutdownHook {
    /**
     * Shutdown has no Hive-specific work to do.
     */
    @Override
    public void shutdown(String roleType) {
    }
  }
  
  public void generateEvent(EventDetails.HiveUserInfo userInfo, EventDetails.ObjectInfo objectInfo,
      EventDetails.OperationInfo operationInfo) {
    AvroHiveAuditEvent event = EventDetails.buildAvroEvent(serviceName.get(),
        userInfo, objectInfo, operationInfo);
    pipeline.feedEvent(event);
  }
}
