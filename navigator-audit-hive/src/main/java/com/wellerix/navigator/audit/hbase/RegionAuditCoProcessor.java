/*
 * Reports region-server reads, writes and maintenance operations to an audit pipeline after each
 * one completes. start obtains the pipeline from the client config path in the coprocessor
 * configuration. Each post hook derives the table name from the region in the context and passes
 * it to one of the pipeline's process methods, along with the operation code and the families or
 * the family and qualifier involved. Flush, compaction and split hooks log and swallow pipeline
 * IOExceptions, while read and write hooks let them propagate. Hooks that return a value hand back
 * the base observer's result, so the client still gets the operation's outcome.
 */
package com.wellerix.navigator.audit.hbase;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.hadoop.hbase.CoprocessorEnvironment;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Increment;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.coprocessor.BaseRegionObserver;
import org.apache.hadoop.hbase.coprocessor.ObserverContext;
import org.apache.hadoop.hbase.coprocessor.RegionCoprocessorEnvironment;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.WritableByteArrayComparable;
import org.apache.hadoop.hbase.regionserver.HRegion;
import org.apache.hadoop.hbase.regionserver.RegionScanner;
import org.apache.hadoop.hbase.regionserver.Store;
import org.apache.hadoop.hbase.regionserver.StoreFile;
import org.apache.hadoop.hbase.regionserver.wal.WALEdit;
import org.apache.log4j.Logger;

/**
 * Processes HBase regionserver events, parses them and sends them to a metadata
 * server.
 */
public class RegionAuditCoProcessor extends BaseRegionObserver {
  /**
   * Used only by the maintenance hooks, to record pipeline failures they swallow.
   */
  private static final Logger LOG = Logger
      .getLogger(RegionAuditCoProcessor.class);

  /**
   * Null when the config key is absent, which turns every hook into a no-op.
   */
  private HBaseAuditPipeline pipeline;

  /**
   * Sets up the pipeline to parse and send audit messages to the metadata
   * server.
   */
  @Override
  public void start(CoprocessorEnvironment env) {
    // Reads the same config key as the master coprocessor; this is the only place the pipeline is
    // assigned.
    String configPath = env.getConfiguration().get(
        "cloudera.navigator.client.config");
    if (configPath != null) {
      pipeline = HBaseAuditPipeline.getInstance(new File(configPath));
    }
  }

  /**
   * Gets the table name from the region information. Since the same
   * coprocessor class handles events from regions of different tables, the name
   * of the table is extracted for each event from the HRegion object
   * in the ObserverContext.
   */
  private byte[] getTableName(ObserverContext<RegionCoprocessorEnvironment> ctx) {
    // Returns null if the environment has no region or the region has no info; callers pass that
    // null straight to the pipeline.
    HRegion region = ctx.getEnvironment().getRegion();
    byte[] tableName = null;
    if (region != null) {
      HRegionInfo regionInfo = region.getRegionInfo();
      if (regionInfo != null) {
        tableName = regionInfo.getTableName();
      }
    }
    return tableName;
  }

  @Override
  public void postFlush(ObserverContext<RegionCoprocessorEnvironment> ctx) {
    // Flush, compaction and split hooks declare no IOException, so pipeline failures are logged as
    // warnings and dropped here.
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.FLUSH, getTableName(ctx), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  /**
   * Reports one event per selection; the store and candidate files are not passed on.
   */
  @Override
  public void postCompactSelection(
      ObserverContext<RegionCoprocessorEnvironment> ctx, Store store,
      ImmutableList<StoreFile> candidates) {
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.COMPACT_SELECTION,
            getTableName(ctx), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  @Override
  public void postCompact(ObserverContext<RegionCoprocessorEnvironment> ctx,
      Store store, StoreFile resultFile) {
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.COMPACT, getTableName(ctx), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  /**
   * The table name comes from the region in the context; the two regions l and r produced by the
   * split are not inspected.
   */
  @Override
  public void postSplit(ObserverContext<RegionCoprocessorEnvironment> ctx,
      HRegion l, HRegion r) {
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.SPLIT, getTableName(ctx), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  /**
   * Only the requested family is reported; the row and the returned result are not.
   */
  @Override
  public void postGetClosestRowBefore(
      ObserverContext<RegionCoprocessorEnvironment> ctx, byte[] row,
      byte[] family, Result result) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.GET_CLOSEST_ROW_BEFORE,
          getTableName(ctx), family);
    }
  }

  /**
   * Get and Exists pass the Get's family map, so the pipeline sees each requested family with its
   * requested qualifiers.
   */
  @Override
  public void postGet(ObserverContext<RegionCoprocessorEnvironment> ctx,
      Get get, List<KeyValue> result) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.GET, getTableName(ctx),
          get.getFamilyMap());
    }
  }

  @Override
  public boolean postExists(ObserverContext<RegionCoprocessorEnvironment> ctx,
      Get get, boolean exists) throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.EXISTS, getTableName(ctx),
          get.getFamilyMap());
    }
    // The answer given to the client comes from the base observer, not from the pipeline call.
    return super.postExists(ctx, get, exists);
  }

  /**
   * Put and Delete use processMutationEvent because their family maps hold the KeyValues written
   * or deleted per family, rather than sets of requested qualifiers.
   */
  @Override
  public void postPut(ObserverContext<RegionCoprocessorEnvironment> ctx,
      Put put, WALEdit edit, boolean writeToWAL) throws IOException {
    if (pipeline != null) {
      pipeline.processMutationEvent(HBaseOperations.PUT,
          getTableName(ctx), put.getFamilyMap());
    }
  }

  @Override
  public void postDelete(ObserverContext<RegionCoprocessorEnvironment> ctx,
      Delete delete, WALEdit edit, boolean writeToWAL) throws IOException {
    if (pipeline != null) {
      pipeline.processMutationEvent(HBaseOperations.DELETE,
          getTableName(ctx), delete.getFamilyMap());
    }
  }

  /**
   * Check-and-mutate hooks report the single family and qualifier that were checked, not the
   * families touched by the Put or Delete itself.
   */
  @Override
  public boolean postCheckAndPut(
      ObserverContext<RegionCoprocessorEnvironment> ctx, byte[] row,
      byte[] family, byte[] qualifier, CompareFilter.CompareOp compareOp,
      WritableByteArrayComparable comparator, Put put, boolean result)
      throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.CHECK_AND_PUT,
          getTableName(ctx), family, qualifier);
    }
    return super.postCheckAndPut(ctx, row, family, qualifier, compareOp,
        comparator, put, result);
  }

  @Override
  public boolean postCheckAndDelete(
      ObserverContext<RegionCoprocessorEnvironment> ctx, byte[] row,
      byte[] family, byte[] qualifier, CompareFilter.CompareOp compareOp,
      WritableByteArrayComparable comparator, Delete delete, boolean result)
      throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.CHECK_AND_DELETE,
          getTableName(ctx), family, qualifier);
    }
    return super.postCheckAndDelete(ctx, row, family, qualifier, compareOp,
        comparator, delete, result);
  }

  /**
   * Only the incremented cell's family and qualifier are audited; the amount and the new value are
   * not, and the base observer's return supplies the new value to the caller.
   */
  @Override
  public long postIncrementColumnValue(
      ObserverContext<RegionCoprocessorEnvironment> ctx, byte[] row,
      byte[] family, byte[] qualifier, long amount, boolean writeToWAL,
      long result) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(
          HBaseOperations.INCREMENT_COLUMN_VALUE,
          getTableName(ctx), family, qualifier);
    }
    return super.postIncrementColumnValue(ctx, row, family, qualifier, amount,
        writeToWAL, result);
  }

  /**
   * Multi-column increments go through processIncrementEvent because the Increment's family map
   * pairs each qualifier with an amount, a different shape from Get or Put maps.
   */
  @Override
  public Result postIncrement(
      ObserverContext<RegionCoprocessorEnvironment> ctx, Increment increment,
      Result result) throws IOException {
    if (pipeline != null) {
      pipeline.processIncrementEvent(HBaseOperations.INCREMENT,
          getTableName(ctx), increment.getFamilyMap());
    }
    return super.postIncrement(ctx, increment, result);
  }

  /**
   * Reports the scan's requested families when the scanner opens; no other scanner hook is
   * overridden here, so later reads through the scanner produce no events.
   */
  @Override
  public RegionScanner postScannerOpen(
      ObserverContext<RegionCoprocessorEnvironment> ctx, Scan scan,
      RegionScanner scanner) throws IOException {

    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.SCANNER_OPEN,
          getTableName(ctx), scan.getFamilyMap());
    }
    return super.postScannerOpen(ctx, scan, scanner);
  }

}
