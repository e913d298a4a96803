/*
 * Holds one AuditEventPipeline per process and turns HBase operations into allowed
 * AvroHBaseAuditEvent objects fed to it. The process* methods expand a family map into one event
 * per family or qualifier and each call processSingleEvent. The service name lives in an
 * AtomicReference that is handed to ServiceNameUpdateStage. Events are dropped while it is null. A
 * full queue comes back to callers as AuditQueueFullException.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditEventPipeline;
import com.wellerix.navigator.audit.AuditPipeline;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.ipc.AvroHBaseAuditEvent;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Maintaining static state for the processing pipeline.
 */
class HBaseAuditPipeline {

  private static final Logger LOG =
      Logger.getLogger(HBaseAuditPipeline.class);

  /**
   * Guarded by the synchronized getInstance.
   */
  private static HBaseAuditPipeline instance;

  private final AtomicReference<String> serviceName;
  private AuditEventPipeline pipeline;
  private final HBaseCompatibilityUtil hBaseUtil;

  /**
   * Only the first call builds the pipeline, and later calls ignore pipelineName and hBaseUtil. A
   * later call with a different config file fails the checkState with IllegalStateException.
   */
  public static synchronized HBaseAuditPipeline
      getInstance(String pipelineName, File configFile,
      HBaseCompatibilityUtil hBaseUtil) {
    if (instance == null) {
      HBaseAuditPipeline hBasePipeline = new HBaseAuditPipeline(hBaseUtil);
      hBasePipeline.pipeline = AuditPipeline.setUpProcessingPipeline(
          pipelineName, configFile, new HBaseShutdownHook(hBaseUtil),
              new AuditPipeline.ServiceNameUpdateStage(hBasePipeline.serviceName),
              new HBaseAuditParserStage(hBaseUtil));
      // Published only after the pipeline field is set, so the returned instance always carries
      // its pipeline.
      instance = hBasePipeline;
    } else {
      Preconditions.checkState(
          instance.pipeline.getConfigFile().equals(configFile));
    }
    return instance;
  }

  private HBaseAuditPipeline(HBaseCompatibilityUtil hBaseUtil) {
    this.serviceName = new AtomicReference<String>();
    this.hBaseUtil = hBaseUtil;
  }

  public AuditEventPipeline getProcessingPipeline() {
    return pipeline;
  }

  /**
   * Test constructor: the pipeline gets only the stages passed in, and the instance is not stored
   * as the singleton.
   */
  @VisibleForTesting
  HBaseAuditPipeline(File confFile, String serviceName,
      HBaseCompatibilityUtil hBaseUtil, AuditEventPipeline.ShutdownHook shutDownHook,
      AuditEventPipeline.PipelineStageProcessor... preStages) {
    this.serviceName = new AtomicReference<String>(serviceName);
    pipeline = new AuditEventPipeline(confFile, preStages, shutDownHook);
    this.hBaseUtil = hBaseUtil;
  }

  /**
   * Yields one event per qualifier, or one event with a null qualifier for a family whose set is
   * null. A null map gives one event for the whole table, and an empty set gives none for that
   * family. Example: {f1:[q1,q2], f2:null} gives three events.
   */
  void processEvent(HBaseOperations operation, final byte[] table,
      Map<byte[], NavigableSet<byte[]>> familyMap) throws IOException {
    if(null == familyMap) {
      processSingleEvent(operation, table, null);
    } else {
      for (Map.Entry<byte[], NavigableSet<byte[]>> entry : familyMap.entrySet()) {
        if (entry.getValue() != null) {
          for (byte[] qualifier: entry.getValue()) {
            processSingleEvent(operation, table, entry.getKey(), qualifier);
          }
        } else {
          processSingleEvent(operation, table, entry.getKey(), null);
        }
      }
    }
  }

  /**
   * Same expansion as processEvent, taking each qualifier from a Cell.
   */
  void processMutationEvent(HBaseOperations operation, final byte[] table,
          Map<byte[], List<Cell>> familyMap) throws IOException {
    if(null == familyMap) {
      processSingleEvent(operation, table, null);
    } else {
      for (Map.Entry<byte[], List<Cell>> entry : familyMap.entrySet()) {
        if (entry.getValue() != null) {
          for (Cell kv: entry.getValue()) {
            processSingleEvent(operation, table, entry.getKey(), kv.getQualifier());
          }
        } else {
          processSingleEvent(operation, table, entry.getKey(), null);
        }
      }
    }
  }

  /**
   * Same shape as processMutationEvent.
   */
  void processIncrementEvent(HBaseOperations operation, byte[] table,
      Map<byte[], List<Cell>> familyMap) throws IOException {
    if(null == familyMap) {
      processSingleEvent(operation, table, null);
    } else {
      for (Map.Entry<byte[], List<Cell>> entry: familyMap.entrySet()) {
        if (entry.getValue() != null) {
          for (Cell cell: entry.getValue()) {
            processSingleEvent(operation, table, entry.getKey(),
                cell.getQualifier());
          }
        } else {
          processSingleEvent(operation, table, entry.getKey(), null);
        }
      }
    }
  }

  void processSingleEvent(HBaseOperations operation, byte[] table,
      byte[] family) throws IOException {
    processSingleEvent(operation, table, family, null);
  }

  void processSingleEvent(HBaseOperations operation, byte[] table,
      byte[] family, byte[] qualifier) throws IOException {
    // Read once, so the event uses one consistent value even if the name changes concurrently.
    String serviceName = this.serviceName.get();
    if (serviceName == null) {
      LOG.debug("Null service name, dropping audit event.");
      return;
    }
    InetAddress ipAddress = hBaseUtil.getRemoteAddress();
    // The base HBaseCompatibilityUtil returns null for both the user and the address.
    UserInfo userInfo = new UserInfo(hBaseUtil.getRequestUser());
    try {
      AvroHBaseAuditEvent event = AvroHBaseAuditEvent.newBuilder()
          .setAllowed(true)
          .setServiceName(serviceName)
          .setUsername(userInfo.getUsername())
          .setImpersonator(userInfo.getImpersonator())
          .setIpAddress(ipAddress != null? ipAddress.getHostAddress() : null)
          .setEventTime(System.currentTimeMillis())
          .setTableName(hBaseUtil.bytesArrayToString(table))
          .setFamily(hBaseUtil.bytesArrayToString(family))
          .setQualifier(hBaseUtil.byteArrayToUrlEncodedString(qualifier))
          .setOperation(operation.getName())
          .build();
      // An IllegalStateException from feedEvent is rethrown as the IOException subtype
      // AuditQueueFullException. Any other failure is only logged, and the event is lost.
      pipeline.feedEvent(event);
    } catch (IllegalStateException ise) {
      // The exception thrown when the queue is full.
      throw new AuditQueueFullException(ise);
    } catch (Exception e) {
      LOG.warn("Error writing audit event.", e);
    }
  }
}
