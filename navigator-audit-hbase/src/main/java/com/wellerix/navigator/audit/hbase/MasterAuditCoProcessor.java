/*
 * Records HBase master events (table create, delete, truncate, modify, enable, disable; column
 * add, modify, delete; region move, assign, unassign) through an HBaseAuditPipeline. start() must
 * run first, because it is the only place the pipeline is set. Each post hook hands the pipeline
 * an operation constant, the table name bytes and an optional third argument. Table-level and
 * region-level events use processEvent with null as that argument. Column events use
 * processSingleEvent with the column family name. When no client config path is set, the pipeline
 * stays null and every hook returns without recording anything.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditPluginConstants;

import java.io.File;
import java.io.IOException;

import org.apache.hadoop.hbase.CoprocessorEnvironment;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.ServerName;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.coprocessor.BaseMasterObserver;
import org.apache.hadoop.hbase.coprocessor.MasterCoprocessorEnvironment;
import org.apache.hadoop.hbase.coprocessor.ObserverContext;

/**
 * Class that implements using the MasterObserver coprocessor to record auditable master events.
 */
public class MasterAuditCoProcessor extends BaseMasterObserver {

  /**
   * Shared by all hooks and set only in start(); it stays null when the configuration lacks the
   * client config key.
   */
  private HBaseAuditPipeline pipeline;

  @Override
  public void start(CoprocessorEnvironment e) {
    // The value is used as a file path, so a set key with a bad path is not caught here but inside
    // the pipeline.
    String configPath = e.getConfiguration().get("cloudera.navigator.client.config");
    if (configPath != null) {
      // The CDH57 helper lets the pipeline read the calling user and remote address from RpcServer
      // for the current request.
      pipeline = HBaseAuditPipeline.getInstance(
        AuditPluginConstants.HBASE_MASTER_AUDIT_COPROCESSOR, new File(configPath),
        new CDH57HBaseCompatibilityUtil());
    }
  }

  @Override
  public void postCreateTable(ObserverContext<MasterCoprocessorEnvironment> ctx, HTableDescriptor desc,
      HRegionInfo[] regions) throws IOException {
    if (pipeline != null) {
      // No family applies to a whole-table event, so the third argument is null; the name comes
      // from the descriptor of the created table.
      pipeline.processEvent(HBaseOperations.CREATE_TABLE, desc.getTableName().getName(), null);
    }
  }

  @Override
  public void postDeleteTable(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName)
      throws IOException {
    if (pipeline != null) {
      // A null TableName is passed on as a null name instead of being dereferenced, and the same
      // guard is used by the other table hooks.
      pipeline.processEvent(HBaseOperations.DELETE_TABLE, (tableName != null) ? tableName.getName() : null, null);
    }
  }

  @Override
  public void postTruncateTable(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName)
      throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.TRUNCATE_TABLE, (tableName != null) ? tableName.getName() : null, null);
    }
  }

  @Override
  public void postModifyTable(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName,
      HTableDescriptor htd) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.MODIFY_TABLE, (tableName != null) ? tableName.getName() : null, null);
    }
  }

  @Override
  public void postAddColumn(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName,
      HColumnDescriptor column) throws IOException {
    if (pipeline != null) {
      // Column events go through processSingleEvent with the affected family's name, so the audit
      // names one family of the table.
      pipeline.processSingleEvent(
          HBaseOperations.ADD_COLUMN, (tableName != null) ? tableName.getName() : null, column.getName());
    }
  }

  @Override
  public void postModifyColumn(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName,
      HColumnDescriptor column) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(
          HBaseOperations.MODIFY_COLUMN, (tableName != null) ? tableName.getName() : null, column.getName());
    }
  }

  @Override
  public void postDeleteColumn(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName, byte[] column)
      throws IOException {
    if (pipeline != null) {
      // This hook gets the family as raw bytes rather than a descriptor, so they are passed
      // through unchanged.
      pipeline.processSingleEvent(
          HBaseOperations.DELETE_COLUMN, (tableName != null) ? tableName.getName() : null, column);
    }
  }

  @Override
  public void postEnableTable(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName)
      throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.ENABLE_TABLE, (tableName != null) ? tableName.getName() : null, null);
    }
  }

  @Override
  public void postDisableTable(ObserverContext<MasterCoprocessorEnvironment> ctx, TableName tableName)
      throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.DISABLE_TABLE, (tableName != null) ? tableName.getName() : null, null);
    }
  }

  @Override
  public void postMove(final ObserverContext<MasterCoprocessorEnvironment> ctx,
      final HRegionInfo region, final ServerName srcServer, final ServerName destServer) throws IOException {
    if (pipeline != null) {
      // Region hooks audit at table level: the table is read from the region's info, and a null
      // region gives a null table name.
      byte[] tableName = (region != null) ? region.getTable().getName() : null;
      pipeline.processEvent(HBaseOperations.MOVE, tableName, null);
    }
  }

  @Override
  public void postAssign(final ObserverContext<MasterCoprocessorEnvironment> ctx, final HRegionInfo region)
      throws IOException {
    if (pipeline != null) {
      byte[] tableName = (region != null) ? region.getTable().getName() : null;
      pipeline.processEvent(HBaseOperations.ASSIGN, tableName, null);
    }
  }

  @Override
  public void postUnassign(final ObserverContext<MasterCoprocessorEnvironment> ctx,
      final HRegionInfo region, final boolean force) throws IOException {
    if (pipeline != null) {
      byte[] tableName = (region != null) ? region.getTable().getName() : null;
      pipeline.processEvent(HBaseOperations.UNASSIGN, tableName, null);
    }
  }
}
