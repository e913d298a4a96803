/*
 * Runs after Hive executes a query and reports one audit event per table or partition the query
 * read or wrote. run fetches the shared pipeline, then walks the inputs and then the outputs. An
 * output that also appears among the inputs is skipped, so it is reported once, as an input.
 * Queries with neither inputs nor outputs, such as database DDL, are inspected through their root
 * DDL tasks instead. Reflection checks whether HookContext offers the user name, operation name
 * and client address; when it does not, the code falls back to SessionState or UGI data.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.navigator.audit.AuditPluginConstants;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.audit.hive.EventDetails.HiveUserInfo;
import com.wellerix.navigator.audit.hive.EventDetails.ObjectInfo;
import com.wellerix.navigator.audit.hive.EventDetails.OperationInfo;
import com.wellerix.navigator.audit.hive.HiveConstants.ObjectType;

import java.util.Collection;

import org.apache.hadoop.hive.metastore.TableType;
import org.apache.hadoop.hive.ql.exec.DDLTask;
import org.apache.hadoop.hive.ql.exec.Task;
import org.apache.hadoop.hive.ql.hooks.Entity;
import org.apache.hadoop.hive.ql.hooks.Entity.Type;
import org.apache.hadoop.hive.ql.hooks.ExecuteWithHookContext;
import org.apache.hadoop.hive.ql.hooks.HookContext;
import org.apache.hadoop.hive.ql.hooks.ReadEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity;
import org.apache.hadoop.hive.ql.plan.AlterDatabaseDesc;
import org.apache.hadoop.hive.ql.plan.CreateDatabaseDesc;
import org.apache.hadoop.hive.ql.plan.DDLWork;
import org.apache.hadoop.hive.ql.plan.DropDatabaseDesc;
import org.apache.hadoop.hive.ql.plan.DropIndexDesc;
import org.apache.hadoop.hive.ql.plan.HiveOperation;
import org.apache.hadoop.hive.ql.session.SessionState;

/**
 * This class implements a Hive ExecuteWithHookContext which is run on query
 * execution to notify the Client Pipeline of relevant data for audit processing
 */
public class HiveExecHookContext implements ExecuteWithHookContext {

  
  public void run(HookContext hookContext) throws Exception {
    // The config path comes from the client config key and defaults to empty; if the pipeline
    // already exists, both arguments have no effect.
    HiveAuditPipeline pipeline = HiveAuditPipeline.getInstance(
        AuditPluginConstants.HIVE_EXEC_HOOK_CONTEXT,
        hookContext.getConf().get("cloudera.navigator.client.config", ""));
    
    // This branch runs only when both sets are empty, and the two calls below then loop over empty
    // collections and add nothing.
    if (hookContext.getInputs().isEmpty() && hookContext.getOutputs().isEmpty()) {
      generateSpeciallyHandledEvents(pipeline, hookContext);
    }
    
    generateInputEvents(pipeline, hookContext);
    generateOutputEvents(pipeline, hookContext);
  }
  
  private void generateSpeciallyHandledEvents(HiveAuditPipeline pipeline, 
      HookContext hookContext) {
    // Each root DDLTask yields at most one event; tasks of other kinds are skipped.
    for (Task<?> task : hookContext.getQueryPlan().getRootTasks()) {
      if (!(task instanceof DDLTask)) {
        continue;
      }
      if (task.getWork() != null && task.getWork() instanceof DDLWork) {
        ObjectInfo objectInfo = null;
        // The descriptions are checked in this order: create, drop and alter database, then drop
        // index, and the first non-null one wins. DDL work of any other kind leaves objectInfo
        // null and reports nothing.
        if (((DDLWork)task.getWork()).getCreateDatabaseDesc() != null) {
          objectInfo = buildObjectInfo(((DDLWork)task.getWork())
              .getCreateDatabaseDesc());
        } else if (((DDLWork)task.getWork()).getDropDatabaseDesc() != null) {
          objectInfo = buildObjectInfo(((DDLWork)task.getWork())
              .getDropDatabaseDesc());
        } else if (((DDLWork)task.getWork()).getAlterDatabaseDesc() != null) {
          objectInfo = buildObjectInfo(((DDLWork)task.getWork())
              .getAlterDatabaseDesc());
        } else if (((DDLWork)task.getWork()).getDropIdxDesc() != null) {
          objectInfo = buildObjectInfo(((DDLWork)task.getWork())
              .getDropIdxDesc());
        }
        
        if (objectInfo != null) {
          // The operation name goes through the audit mapping, so "CREATEDATABASE" is passed on
          // unchanged.
          generateEvent(pipeline, hookContext, objectInfo, 
              HiveConstants.getAuditOperationFromHiveOperation(
                  getHiveOperation(hookContext)));
        }
      }
    }
  }

  /**
   * Prefers the hook context's operation name when HookContext has that method; otherwise it asks
   * the current SessionState for the command type.
   */
  private String getHiveOperation(HookContext hookContext) {
    return hasFunction("getOperationName") ?  hookContext.getOperationName() : 
      SessionState.get().getCommandType();
  }
  
  private void generateOutputEvents(HiveAuditPipeline pipeline, HookContext hookContext) {
    // Outputs that are neither tables nor partitions are ignored, which also keeps
    // buildObjectInfo(Entity) from returning null here.
    for (WriteEntity output : hookContext.getOutputs()) {
      if (!isAuditableType(output.getType())) {
        continue; 
      }

      if (isNotInputEntity(output, hookContext.getInputs())) {
        generateEvent(pipeline, hookContext, output, 
          HiveConstants.getAuditOperationFromHiveOperation(
              getHiveOperation(hookContext)));
      }
    }
  }

  private boolean isNotInputEntity(WriteEntity output, Collection<ReadEntity> inputs) {
    for (ReadEntity input : inputs) {
      // Entities are matched on their string form with case ignored, so an output and an input
      // whose strings differ only in letter case count as the same entity.
      if (input.toString().equalsIgnoreCase(output.toString())) {
        return false;
      }
    }      
    return true;
  }

  private void generateEvent(HiveAuditPipeline pipeline, HookContext hookContext,
      WriteEntity output, String operationName) {
    HiveUserInfo userInfo = buildUserInfo(hookContext);
    ObjectInfo objectInfo = buildObjectInfo(output);
    OperationInfo operationInfo = buildOperationInfo(hookContext, operationName);
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  private void generateInputEvents(HiveAuditPipeline pipeline, HookContext hookContext) {
    for (ReadEntity input : hookContext.getInputs()) {
      if (isAuditableType(input.getType())) {
        String operationName = getHiveOperation(hookContext);
        // For CREATETABLE_AS_SELECT, inputs are reported as QUERY events, while outputs go through
        // the mapping and become CREATETABLE.
        if ("CREATETABLE_AS_SELECT".equals(operationName)){
          // read entities of a CREATETABLE_AS_SELECT query are its implicit
          // inputs, so they are reported as QUERY events
          generateEvent(pipeline, hookContext, input, HiveOperation.QUERY.getOperationName());
        } else {
          // For any operation other than CREATETABLE_AS_SELECT, the mapping returns operationName
          // unchanged.
          generateEvent(pipeline, hookContext, input, 
            HiveConstants.getAuditOperationFromHiveOperation(operationName));
        }
      }
    }
    
  }
  
  private void generateEvent(HiveAuditPipeline pipeline, HookContext hookContext,
      ObjectInfo objectInfo, String operationName) {
    HiveUserInfo userInfo = buildUserInfo(hookContext);
    OperationInfo operationInfo = buildOperationInfo(hookContext, operationName);
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  private void generateEvent(HiveAuditPipeline pipeline, HookContext hookContext,
      ReadEntity input, String operationName) {
    HiveUserInfo userInfo = buildUserInfo(hookContext);
    ObjectInfo objectInfo = buildObjectInfo(input);
    OperationInfo operationInfo = buildOperationInfo(hookContext, operationName);
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  } 

  private OperationInfo buildOperationInfo(HookContext hookContext, 
      String operationName) {
    // allowed is always true. The timestamp is taken on each call, so events from one hook run can
    // carry slightly different times.
    String operationText = hookContext.getQueryPlan().getQueryString();
    boolean allowed = true;
    long operationTime = System.currentTimeMillis();
    return new OperationInfo(operationName, operationText, allowed, operationTime);
  }
  
  private ObjectInfo buildObjectInfo(CreateDatabaseDesc createDatabaseDesc) {
    String databaseName = createDatabaseDesc.getName().toLowerCase();
    // The database name is lowercased; the table name and partition path stay empty for
    // database-level objects.
    return new ObjectInfo(databaseName, "",
        ObjectType.DATABASE, "");
  }

  private ObjectInfo buildObjectInfo(AlterDatabaseDesc alterDatabaseDesc) {
    String databaseName = alterDatabaseDesc.getDatabaseName().toLowerCase();
    return new ObjectInfo(databaseName, "",
        ObjectType.DATABASE, "");
  }

  private ObjectInfo buildObjectInfo(DropDatabaseDesc dropDatabaseDesc) {
    String databaseName = dropDatabaseDesc.getDatabaseName().toLowerCase(); 
    return new ObjectInfo(databaseName, "",
        ObjectType.DATABASE, "");
  }

  private ObjectInfo buildObjectInfo(DropIndexDesc dropIdxDesc) {
    String tableName = dropIdxDesc.getTableName().toLowerCase(); 
    String indexName = dropIdxDesc.getIndexName().toLowerCase(); 
    // Reported as an INDEX object keyed by the lowercased table name, with an empty database name.
    return new ObjectInfo("", tableName, ObjectType.INDEX, "");
  }

  /**
   * Returns null for any entity type other than TABLE or PARTITION; callers pass only those two
   * types. The database and table names come from the entity's table, lowercased, and are empty
   * when it has none.
   */
  private ObjectInfo buildObjectInfo(Entity entity) {
    String databaseName = entity.getTable() != null ? entity.getTable().getDbName().toLowerCase() : "";
    String tableName =  entity.getTable() != null ? entity.getTable().getTableName().toLowerCase() : "";
    String partitionPath = entity.getPartition() != null ? entity.getPartition().getPartitionPath().toString() : "";
    ObjectType type;
    if (entity.getType() == Type.TABLE) {
      // A table entity whose table type is VIRTUAL_VIEW is reported as a VIEW.
      type = entity.getTable().getTableType() == TableType.VIRTUAL_VIEW ? ObjectType.VIEW
          : ObjectType.TABLE;
    } else if (entity.getType() == Type.PARTITION) {
      type = ObjectType.PARTITION;
    } else {
      return null;
    }
    return new ObjectInfo(databaseName, tableName, type, partitionPath);
  }
  
  private HiveUserInfo buildUserInfo(HookContext hookContext) {
    // UserInfo first derives the user name and the impersonator from the UGI string.
    UserInfo userInfo = new UserInfo(hookContext.getUgi().toString());
    
    String userName = userInfo.getUsername();
    // A non-empty user name from the hook context replaces the UGI-derived one; the impersonator
    // still comes from the UGI.
    if (hasFunction("getUserName") && hookContext.getUserName() != null
        && !hookContext.getUserName().isEmpty()) {
      userName = hookContext.getUserName();
    }
    
    String address = null;
    // The address falls back to "unknown" when the method is absent or returns null.
    if (hasFunction("getIpAddress") && hookContext.getIpAddress() != null) {
      address = hookContext.getIpAddress();
    } else {
      address = HiveConstants.UNKNOWN_ADDR;
    }
    
    return new HiveUserInfo(userName, userInfo.getImpersonator(), address);
  }

  /**
   * True if HookContext has a public no-argument method of that name, including inherited ones;
   * any reflection failure counts as absent. The lookup is repeated on every call.
   */
  private boolean hasFunction(String functionName) {
    try {
      HookContext.class.getMethod(functionName);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
  
  private boolean isAuditableType(Type type) {
    return type == Type.TABLE || type == Type.PARTITION;
  }
}
