/*
 * Records a Sentry authorization failure as audit events. run fetches a pipeline keyed by this
 * hook's name and by the client config string read from the job conf, then hands it to
 * generateEvents. Each event is built from the context's user, an object and an operation flagged
 * as not allowed. One event goes out per auditable input, and one per auditable output that does
 * not match an input. When the context has no inputs and no outputs, a single event is built from
 * its database, table and partition URI instead.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.navigator.audit.AuditPluginConstants;
import com.wellerix.navigator.audit.hive.EventDetails.HiveUserInfo;
import com.wellerix.navigator.audit.hive.EventDetails.ObjectInfo;
import com.wellerix.navigator.audit.hive.EventDetails.OperationInfo;

import org.apache.hadoop.hive.ql.hooks.ReadEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity;
import org.apache.sentry.binding.hive.SentryOnFailureHook;
import org.apache.sentry.binding.hive.SentryOnFailureHookContext;

public class HiveSentryOnFailureHook implements SentryOnFailureHook {
  
  /**
   * Probed once at class load and passed to every buildObjectInfo call, so getLocation is only
   * invoked on Entity versions that declare it.
   */
  private static boolean entityHasLocationMethod = 
      HiveUtils.entityHasMethod("getLocation");

  @Override
  public void run(SentryOnFailureHookContext hookContext) throws Exception {
    HiveAuditPipeline pipeline = HiveAuditPipeline.getInstance(
        AuditPluginConstants.HIVE_SENTRY_ONFAILURE_HOOK,
        hookContext.getConf().get("cloudera.navigator.client.config", ""));
    generateEvents(pipeline, hookContext);
  }

  private void generateEvents(HiveAuditPipeline pipeline, SentryOnFailureHookContext hookContext) {
    HiveUserInfo userInfo = buildUserInfo(hookContext);
    // With no entities, one event still records the failure, so a denied operation is never
    // dropped silently.
    if (hookContext.getInputs().isEmpty() && hookContext.getOutputs().isEmpty()) {
      pipeline.generateEvent(userInfo,
          generateObjectInfoForSpeciallyHandledOperations(hookContext),
          buildOperationInfo(hookContext, false));
      return;
    }

    // Inputs pass readEntityFlag true, so the operation name is mapped from the Hive operation as
    // a read-side action.
    for (ReadEntity e : hookContext.getInputs()) {
      if (HiveUtils.isAuditableType(e.getType())) {
        pipeline.generateEvent(userInfo,
            HiveUtils.buildObjectInfo(e, entityHasLocationMethod),
            buildOperationInfo(hookContext, true));
      }
    }

    // Add output entities, skipping entities shared
    // with input entities (since they were handled above).
    for (WriteEntity e : hookContext.getOutputs()) {
      // An output whose string form matches an input was already emitted in the input loop, so it
      // is skipped to avoid a duplicate event.
      if (HiveUtils.isAuditableType(e.getType()) &&
          !HiveUtils.isInputEntity(e, hookContext.getInputs())) {
        pipeline.generateEvent(userInfo,
            HiveUtils.buildObjectInfo(e, entityHasLocationMethod),
            buildOperationInfo(hookContext, false));
      }
    }
  }

  private HiveUserInfo buildUserInfo(SentryOnFailureHookContext hookContext) {
    // A null user becomes an empty string, and a null address becomes UNKNOWN_ADDR. The middle
    // field of HiveUserInfo is always empty here.
    String userName = hookContext.getUserName() != null ? hookContext.getUserName() : "";
    String ipAddress = (hookContext.getIpAddress() != null ?
        hookContext.getIpAddress() : HiveConstants.UNKNOWN_ADDR);
    return new HiveUserInfo(userName, "", ipAddress);
  }

  private OperationInfo buildOperationInfo(SentryOnFailureHookContext hookContext, boolean readEntityFlag) {
    String operationName = HiveConstants.getAuditOperationFromHiveOperation(
        hookContext.getHiveOp().getOperationName(), readEntityFlag);
    // The false argument marks every event from this hook as a denied operation.
    return HiveUtils.buildOperationInfo(operationName, hookContext.getCommand(), false);
  }

  private ObjectInfo generateObjectInfoForSpeciallyHandledOperations(SentryOnFailureHookContext hookContext) {
    String databaseName = hookContext.getDatabase() != null ? hookContext.getDatabase().getName() : "";
    String tableName = hookContext.getTable() != null ? hookContext.getTable().getName() : "";
    // Each missing piece falls back to an empty string. The object type is UNKNOWN because no
    // entity is available to classify.
    String partitionName = hookContext.getPartitionURI() != null ? hookContext.getPartitionURI().getName() : "";

    return new ObjectInfo(databaseName, tableName,
        HiveConstants.ObjectType.UNKNOWN, partitionName, "");
  }
}
