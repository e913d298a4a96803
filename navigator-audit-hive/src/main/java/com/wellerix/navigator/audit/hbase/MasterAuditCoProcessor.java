/*
 * Forwards HBase master-side schema and region-assignment events to an audit pipeline after each
 * operation completes. start reads the client config path from the coprocessor configuration and
 * obtains the pipeline from it. Each post hook then reports an operation code and the affected
 * table name, and the column hooks also report the family name. Without the config key no pipeline
 * exists, and every hook returns without reporting anything.
 */
package com.wellerix.navigator.audit.hbase;

import java.io.File;
import java.io.IOException;

import org.apache.hadoop.hbase.CoprocessorEnvironment;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.ServerName;
import org.apache.hadoop.hbase.coprocessor.BaseMasterObserver;
import org.apache.hadoop.hbase.coprocessor.MasterCoprocessorEnvironment;
import org.apache.hadoop.hbase.coprocessor.ObserverContext;

/**
 * Processes HBase master events, parses them and sends them to a metadata server.
 */
public class MasterAuditCoProcessor extends BaseMasterObserver {

  /**
   * Stays null when the config key is missing; every hook checks it before reporting, so the
   * observer does nothing in that case.
   */
  private HBaseAuditPipeline pipeline;

  /**
   * Sets up the pipeline to parse and send audit messages to the metadata server.
   */
  @Override
  public void start(CoprocessorEnvironment env) {
    // Runs when the coprocessor is loaded and is the only place the pipeline is assigned, so the
    // config key must be present then for any auditing to happen.
    String configPath = env.getConfiguration()
        .get("cloudera.navigator.client.config");
    if (configPath != null) {
      pipeline = HBaseAuditPipeline.getInstance(new File(configPath));
    }
  }

  /**
   * Table-level hooks pass null as the third argument, so only the operation and table name are
   * reported; an IOException from the pipeline is not caught and leaves the hook.
   */
  @Override
  public void postCreateTable(ObserverContext<MasterCoprocessorEnvironment> ctx,
      HTableDescriptor desc, HRegionInfo[] regions) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.CREATE_TABLE, desc.getName(), null);
    }
  }

  @Override
  public void postDeleteTable(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.DELETE_TABLE, tableName, null);
    }
  }

  @Override
  public void postModifyTable(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName, HTableDescriptor htd) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.MODIFY_TABLE, tableName, null);
    }
  }

  /**
   * Column hooks call processSingleEvent with the family name taken from the descriptor, so the
   * event names one column family of the table.
   */
  @Override
  public void postAddColumn(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName, HColumnDescriptor column) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.ADD_COLUMN, tableName, column.getName());
    }
  }

  @Override
  public void postModifyColumn(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName, HColumnDescriptor column) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.MODIFY_COLUMN, tableName, column.getName());
    }
  }

  /**
   * Here the column arrives as raw family bytes rather than a descriptor, so it is passed through
   * unchanged.
   */
  @Override
  public void postDeleteColumn(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName, byte[] column) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.DELETE_COLUMN, tableName, column);
    }
  }

  @Override
  public void postEnableTable(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.ENABLE_TABLE, tableName, null);
    }
  }

  @Override
  public void postDisableTable(ObserverContext<MasterCoprocessorEnvironment> ctx,
      byte[] tableName) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.DISABLE_TABLE, tableName, null);
    }
  }

  /**
   * Move, assign and unassign report the table that owns the region, not the region itself; the
   * source and destination servers and the force flag are ignored.
   */
  @Override
  public void postMove(ObserverContext<MasterCoprocessorEnvironment> ctx,
      HRegionInfo region, ServerName srcServer, ServerName destServer)
      throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.MOVE, region.getTableName(), null);
    }
  }

  @Override
  public void postAssign(ObserverContext<MasterCoprocessorEnvironment> ctx,
      HRegionInfo region) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.ASSIGN, region.getTableName(), null);
    }
  }

  @Override
  public void postUnassign(ObserverContext<MasterCoprocessorEnvironment> ctx,
      HRegionInfo region, boolean force) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.UNASSIGN, region.getTableName(), null);
    }
  }
}
