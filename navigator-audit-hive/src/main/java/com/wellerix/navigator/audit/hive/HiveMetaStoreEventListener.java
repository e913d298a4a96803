/*
 * Reports an audit event for each successful metastore change: creating, dropping and altering
 * tables, partitions and databases, plus partition load completion. Each callback ignores failed
 * events and then builds three parts. These are the user, taken from the configuration's UGI plus
 * the client address; an operation with empty query text and the current time; and the affected
 * object. The parts are fed to the JVM-wide pipeline. Adding partitions yields one event per
 * partition, and every other callback yields one event.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.navigator.audit.AuditPluginConstants;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.audit.hive.EventDetails.HiveUserInfo;
import com.wellerix.navigator.audit.hive.EventDetails.ObjectInfo;
import com.wellerix.navigator.audit.hive.EventDetails.OperationInfo;
import com.wellerix.navigator.audit.hive.HiveConstants.ObjectType;

import java.util.Iterator;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.metastore.MetaStoreEventListener;
import org.apache.hadoop.hive.metastore.TableType;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.metastore.events.AddPartitionEvent;
import org.apache.hadoop.hive.metastore.events.AlterPartitionEvent;
import org.apache.hadoop.hive.metastore.events.AlterTableEvent;
import org.apache.hadoop.hive.metastore.events.CreateDatabaseEvent;
import org.apache.hadoop.hive.metastore.events.CreateTableEvent;
import org.apache.hadoop.hive.metastore.events.DropDatabaseEvent;
import org.apache.hadoop.hive.metastore.events.DropPartitionEvent;
import org.apache.hadoop.hive.metastore.events.DropTableEvent;
import org.apache.hadoop.hive.metastore.events.ListenerEvent;
import org.apache.hadoop.hive.metastore.events.LoadPartitionDoneEvent;
import org.apache.hadoop.hive.ql.plan.HiveOperation;

/**
 * This class implements a Hive MetaStoreEventListener which is used by the
 * MetaStore to notify the Client Pipeline of relevant data for audit processing
 */
public class HiveMetaStoreEventListener extends MetaStoreEventListener {

  private final HiveAuditPipeline pipeline;

  public HiveMetaStoreEventListener(Configuration config) {
    super(config);
    // Shares the singleton with the query hook; whichever component first calls getInstance in
    // this JVM fixes the pipeline name and config path.
    pipeline = HiveAuditPipeline.getInstance(AuditPluginConstants.HIVE_MS_EVENT_LISTENER,
        config.get("cloudera.navigator.client.config", ""));
  }
 
  private boolean successfulEvent(ListenerEvent event) {
    // The listener event's status flag; false means the metastore operation failed, and each
    // callback then returns without reporting.
    return event.getStatus();
  }

  @Override
  public void onCreateTable(CreateTableEvent tableEvent) throws MetaException {
    if (!successfulEvent(tableEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(tableEvent);
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.CREATETABLE
        .getOperationName());
    ObjectInfo objectInfo = buildObjectInfo(tableEvent.getTable());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  @Override
  public void onDropTable(DropTableEvent tableEvent) throws MetaException {
    if (!successfulEvent(tableEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(tableEvent);
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.DROPTABLE
        .getOperationName());
    ObjectInfo objectInfo = buildObjectInfo(tableEvent.getTable());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  @Override
  public void onAlterTable(AlterTableEvent tableEvent) throws MetaException {
    if (!successfulEvent(tableEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(tableEvent);
    OperationInfo operationInfo = buildOperationInfo("ALTERTABLE");
    // The object comes from the table as it was before the change, so a rename is reported under
    // the old name.
    ObjectInfo objectInfo = buildObjectInfo(tableEvent.getOldTable());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  @Override
  public void onAddPartition(AddPartitionEvent partitionEvent)
      throws MetaException {
    if (!successfulEvent(partitionEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(partitionEvent);
    // Every partition's event shares this one OperationInfo and HiveUserInfo, so all of them carry
    // the same timestamp.
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.ALTERTABLE_ADDPARTS
        .getOperationName());
    // Hive sets either the list of partitions or, for a partition spec, their iterator
    Iterator<Partition> partitions = partitionEvent.getPartitions() != null ?
        partitionEvent.getPartitions().iterator() : partitionEvent.getPartitionIterator();
    // Each partition becomes a PARTITION object; adding three partitions produces three events.
    while (partitions.hasNext()) {
      ObjectInfo objectInfo = buildObjectInfo(partitions.next());
      pipeline.generateEvent(userInfo, objectInfo, operationInfo);
    }

  }

  @Override
  public void onDropPartition(DropPartitionEvent partitionEvent)
      throws MetaException {
    if (!successfulEvent(partitionEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(partitionEvent);
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.ALTERTABLE_DROPPARTS
        .getOperationName());
    ObjectInfo objectInfo = buildObjectInfo(partitionEvent
        .getPartition());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  @Override
  public void onAlterPartition(AlterPartitionEvent partitionEvent)
      throws MetaException {
    if (!successfulEvent(partitionEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(partitionEvent);
    OperationInfo operationInfo = buildOperationInfo("ALTERPART");
    // As with tables, the partition as it was before the alter is reported.
    ObjectInfo objectInfo = buildObjectInfo(partitionEvent
        .getOldPartition());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }
  
  @Override
  public void onCreateDatabase(CreateDatabaseEvent dbEvent)
      throws MetaException {
    if (!successfulEvent(dbEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(dbEvent);
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.CREATEDATABASE.getOperationName());
    // Reported as a DATABASE object with an empty table name and partition path.
    ObjectInfo objectInfo = buildObjectInfo(dbEvent.getDatabase());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo); 
  }

  @Override
  public void onDropDatabase(DropDatabaseEvent dbEvent)
      throws MetaException {
    if (!successfulEvent(dbEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(dbEvent);
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.DROPDATABASE.getOperationName());
    ObjectInfo objectInfo = buildObjectInfo(dbEvent.getDatabase());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo); 
  }
  
  /**
   * Reports a LOAD event for the table whose partitions were loaded.
   */
  @Override
  public void onLoadPartitionDone(LoadPartitionDoneEvent partSetDoneEvent)
      throws MetaException {
    if (!successfulEvent(partSetDoneEvent)) {
      return;
    }
    HiveUserInfo userInfo = buildUserInfo(partSetDoneEvent);
    OperationInfo operationInfo = buildOperationInfo(HiveOperation.LOAD.getOperationName());
    // The object is the table rather than its partitions, so it is typed TABLE or VIEW.
    ObjectInfo objectInfo = buildObjectInfo(partSetDoneEvent.getTable());
    pipeline.generateEvent(userInfo, objectInfo, operationInfo);
  }

  private ObjectInfo buildObjectInfo(Table table) {
    String databaseName = table.getDbName().toLowerCase();
    String tableName = table.getTableName().toLowerCase();
    String partitionPath = "";
    // getTableType returns a string, so it is compared with the enum constant's name; any other
    // value counts as TABLE.
    ObjectType type =  table.getTableType().equals(TableType.VIRTUAL_VIEW.name()) ? ObjectType.VIEW : ObjectType.TABLE;
    return new ObjectInfo(databaseName, tableName, type, 
        partitionPath);
  }

  private OperationInfo buildOperationInfo(String operationName) {
    // A metastore event carries no query text, so it is left empty; allowed is always true.
    String operationText = "";
    boolean allowed = true;
    long operationTime = HiveAuditListenerHelper.getTime();
    return new OperationInfo(operationName, operationText, allowed, operationTime);
  }

  private HiveUserInfo buildUserInfo(ListenerEvent event) {
    // When the UGI lookup fails, getUserInfo logs a warning and returns a UserInfo built from
    // null, so the event is still sent.
    UserInfo userInfo = HiveAuditListenerHelper.getUserInfo(getConf());
    // The address is "unknown" when Thrift SASL is enabled or no client address is recorded.
    String address = HiveAuditListenerHelper.getIpAddress(event);
    return new HiveUserInfo(userInfo.getUsername(), userInfo.getImpersonator(), address);
  }

  private ObjectInfo buildObjectInfo(Partition partition) {
    String databaseName = partition.getDbName().toLowerCase();
    String tableName = partition.getTableName().toLowerCase();
    // The partition path is left empty here, whereas the query hook records it.
    String partitionPath = "";
    return new ObjectInfo(databaseName, tableName, ObjectType.PARTITION, partitionPath);
  }
  
  private ObjectInfo buildObjectInfo(Database database) {
    String databaseName = database.getName().toLowerCase();
    String tableName = "";
    String partitionPath = "";
    return new ObjectInfo(databaseName, tableName, ObjectType.DATABASE, partitionPath);
  }
}
