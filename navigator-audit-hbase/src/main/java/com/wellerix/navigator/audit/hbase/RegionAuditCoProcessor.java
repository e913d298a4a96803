/*
 * Records HBase region server events through an HBaseAuditPipeline that start() creates from the
 * client config path in the environment. Every hook finds the table from the observer context's
 * region. Maintenance hooks (flush, compaction, split) call processEvent and log any IOException,
 * because their overridden signatures declare none. Data hooks pass on what the request names.
 * Get, exists and scan pass their family maps. Put, delete and increment pass a family-to-cell map
 * built by getCellMap. Check-and-put, check-and-delete and increment-column-value pass the single
 * family and qualifier. Hooks that return a value still return the base observer's result after
 * auditing. Without a config path the pipeline stays null and every hook does nothing.
 */
package com.wellerix.navigator.audit.hbase;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.wellerix.navigator.audit.AuditPluginConstants;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.CoprocessorEnvironment;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Durability;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Increment;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.coprocessor.BaseRegionObserver;
import org.apache.hadoop.hbase.coprocessor.ObserverContext;
import org.apache.hadoop.hbase.coprocessor.RegionCoprocessorEnvironment;
import org.apache.hadoop.hbase.filter.ByteArrayComparable;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.regionserver.Region;
import org.apache.hadoop.hbase.regionserver.RegionScanner;
import org.apache.hadoop.hbase.regionserver.Store;
import org.apache.hadoop.hbase.regionserver.StoreFile;
import org.apache.hadoop.hbase.regionserver.wal.WALEdit;
import org.apache.log4j.Logger;

/**
 * Class that implements using the RegionObserver coprocessor to record auditable region events.
 */
public class RegionAuditCoProcessor extends BaseRegionObserver {

  /**
   * Used only to warn about IOExceptions that the maintenance hooks have to swallow.
   */
  private static final Logger LOG = Logger.getLogger(RegionAuditCoProcessor.class);

  /**
   * Set once in start() and null-checked by every hook, so a missing config turns auditing off
   * instead of failing region operations.
   */
  private HBaseAuditPipeline pipeline;

  @Override
  public void start(CoprocessorEnvironment e) {
    String configPath = e.getConfiguration().get("cloudera.navigator.client.config");
    if (configPath != null) {
      pipeline = HBaseAuditPipeline.getInstance(
        AuditPluginConstants.HBASE_REGION_AUDIT_COPROCESSOR, new File(configPath),
        new CDH57HBaseCompatibilityUtil());
    }
  }

  /**
   * Walks from region to region info to table name and returns null if the region or its info is
   * missing, so callers never throw here on an unset region.
   */
  private byte[] getTableName(ObserverContext<RegionCoprocessorEnvironment> ctx) {
    Region region = ctx.getEnvironment().getRegion();
    byte[] ret = null;
    if (region != null) {
      HRegionInfo regionInfo = region.getRegionInfo();
      if (regionInfo != null) {
        ret = regionInfo.getTable().getName();
      }
    }
    return ret;
  }

  @Override
  public void postFlush(ObserverContext<RegionCoprocessorEnvironment> c) {
    if (pipeline != null) {
      // postFlush, postCompactSelection, postCompact and postSplit cannot throw the checked
      // IOException, so a pipeline failure is logged and the region operation goes on.
      try {
        pipeline.processEvent(HBaseOperations.FLUSH, getTableName(c), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  @Override
  public void postCompactSelection(ObserverContext<RegionCoprocessorEnvironment> c, Store store,
      ImmutableList<StoreFile> candidates) {
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.COMPACT_SELECTION, getTableName(c), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  @Override
  public void postCompact(ObserverContext<RegionCoprocessorEnvironment> c, Store store,
      StoreFile resultFile) {
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.COMPACT, getTableName(c), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  @Override
  public void postSplit(ObserverContext<RegionCoprocessorEnvironment> c, Region l, Region r) {
    if (pipeline != null) {
      try {
        pipeline.processEvent(HBaseOperations.SPLIT, getTableName(c), null);
      } catch (IOException ioe) {
        LOG.warn("Ignoring IOException from audit pipeline.", ioe);
      }
    }
  }

  @Override
  public void postGetClosestRowBefore(final ObserverContext<RegionCoprocessorEnvironment> c,
      final byte[] row, final byte[] family, final Result result) throws IOException {
    if (pipeline != null) {
      // Only the family is passed; the row and result are not audited.
      pipeline.processSingleEvent(HBaseOperations.GET_CLOSEST_ROW_BEFORE, getTableName(c), family);
    }
  }

  @Override
  public void postGetOp(final ObserverContext<RegionCoprocessorEnvironment> c, final Get get, final List<Cell> result)
      throws IOException {
    if (pipeline != null) {
      // Get's family map maps each family to the qualifiers it asked for and is passed unchanged,
      // so the pipeline sees the requested columns, not the returned cells.
      pipeline.processEvent(HBaseOperations.GET, getTableName(c), get.getFamilyMap());
    }
  }

  @Override
  public boolean postExists(ObserverContext<RegionCoprocessorEnvironment> c, Get get, boolean exists)
      throws IOException {
    if (pipeline != null) {
      pipeline.processEvent(HBaseOperations.EXISTS, getTableName(c), get.getFamilyMap());
    }
    // Auditing happens before the base call and does not change the exists flag returned to the
    // caller.
    return super.postExists(c, get, exists);
  }

  /**
   * Converts the mutation's family-to-cells map into the plugin's Cell lists, which expose only
   * qualifiers. For example, {cf1: [q1 cell, q2 cell], cf2: null} gives {cf1: [q1 wrapper, q2
   * wrapper], cf2: null}. A null input map gives null, not an empty map. The result is a HashMap
   * keyed by the same byte[] objects, so the source's sorted family order is lost, and lookups
   * need those same array instances because arrays hash by identity.
   */
  private Map<byte[], List<com.wellerix.navigator.audit.hbase.Cell>> getCellMap(
      NavigableMap<byte[], List<Cell>> familyMap) {
    Map<byte[], List<com.wellerix.navigator.audit.hbase.Cell>> ret = null;
    if (familyMap != null) {
      ret = Maps.newHashMap();
      for (Map.Entry<byte[], List<Cell>> entry : familyMap.entrySet()) {
        if (entry.getValue() != null) {
          List<com.wellerix.navigator.audit.hbase.Cell> cells = Lists.newLinkedList();
          for (final Cell cell : entry.getValue()) {
            // Each wrapper keeps a reference to the original cell and copies the qualifier on each
            // getQualifier call, not during conversion.
            cells.add(new com.wellerix.navigator.audit.hbase.Cell() {
              @Override
              public byte[] getQualifier() {
                return CellUtil.cloneQualifier(cell);
              }
            });
          }
          ret.put(entry.getKey(), cells);
        } else {
          // A family with a null cell list keeps its key with a null value, so the family is still
          // reported.
          ret.put(entry.getKey(), null);
        }
      }
    }
    return ret;
  }

  @Override
  public void postPut(ObserverContext<RegionCoprocessorEnvironment> c, final Put put, final WALEdit edit,
      final Durability durability) throws IOException {
    if (pipeline != null) {
      // Put and delete send their cell maps through processMutationEvent, so qualifiers from every
      // written or deleted cell reach the audit.
      pipeline.processMutationEvent(HBaseOperations.PUT, getTableName(c), getCellMap(put.getFamilyCellMap()));
    }
  }

  @Override
  public void postDelete(ObserverContext<RegionCoprocessorEnvironment> c, Delete delete, WALEdit edit,
      Durability durability) throws IOException {
    if (pipeline != null) {
      pipeline.processMutationEvent(HBaseOperations.DELETE, getTableName(c), getCellMap(delete.getFamilyCellMap()));
    }
  }

  @Override
  public boolean postCheckAndPut(ObserverContext<RegionCoprocessorEnvironment> c, byte[] row, byte[] family,
      byte[] qualifier, CompareFilter.CompareOp compareOp, ByteArrayComparable comparator, Put put, boolean result)
          throws IOException {
    if (pipeline != null) {
      // The family and qualifier audited are those of the checked cell; the contents of the
      // conditional put are not passed.
      pipeline.processSingleEvent(HBaseOperations.CHECK_AND_PUT, getTableName(c), family, qualifier);
    }
    return super.postCheckAndPut(c, row, family, qualifier, compareOp, comparator, put, result);
  }

  @Override
  public boolean postCheckAndDelete(ObserverContext<RegionCoprocessorEnvironment> c, byte[] row, byte[] family,
      byte[] qualifier, CompareFilter.CompareOp compareOp, ByteArrayComparable comparator, Delete delete,
      boolean result) throws IOException {
    if (pipeline != null) {
      pipeline.processSingleEvent(HBaseOperations.CHECK_AND_DELETE, getTableName(c), family, qualifier);
    }
    return super.postCheckAndDelete(c, row, family, qualifier, compareOp, comparator, delete, result);
  }

  @Override
  public long postIncrementColumnValue(ObserverContext<RegionCoprocessorEnvironment> c, byte[] row, byte[] family,
      byte[] qualifier, long amount, boolean writeToWAL, long result) throws IOException {
    if (pipeline != null) {
      // Records the single incremented column; the amount and the new value are not audited.
      pipeline.processSingleEvent(HBaseOperations.INCREMENT_COLUMN_VALUE, getTableName(c), family, qualifier);
    }
    return super.postIncrementColumnValue(c, row, family, qualifier, amount, writeToWAL, result);
  }

  @Override
  public Result postIncrement(ObserverContext<RegionCoprocessorEnvironment> c, Increment increment, Result result)
      throws IOException {
    if (pipeline != null) {
      // Increments use processIncrementEvent rather than processMutationEvent, but the cell map is
      // built the same way as for put and delete.
      pipeline.processIncrementEvent(HBaseOperations.INCREMENT, getTableName(c), getCellMap(increment.getFamilyCellMap()));
    }
    return super.postIncrement(c, increment, result);
  }

  @Override
  public RegionScanner postScannerOpen(ObserverContext<RegionCoprocessorEnvironment> c, Scan scan,
      RegionScanner s) throws IOException {
    if (pipeline != null) {
      // Audits the scan's requested families and qualifiers at open time only, so later next()
      // calls on the scanner add no events.
      pipeline.processEvent(HBaseOperations.SCANNER_OPEN, getTableName(c), scan.getFamilyMap());
    }
    return super.postScannerOpen(c, scan, s);
  }
}
