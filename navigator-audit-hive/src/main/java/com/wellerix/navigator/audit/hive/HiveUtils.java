/*
 * Static helpers shared by the Hive hooks. They narrow entity types to tables, partitions and DFS
 * or local directories, and convert an entity into ObjectInfo with lower-cased database and table
 * names. They also detect outputs that duplicate inputs, stamp operation info with the current
 * time, and probe Entity for a method by reflection.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.wellerix.navigator.audit.hive.EventDetails.ObjectInfo;
import com.wellerix.navigator.audit.hive.EventDetails.OperationInfo;
import com.wellerix.navigator.audit.hive.HiveConstants.ObjectType;

import java.util.Collection;

import org.apache.hadoop.hive.metastore.TableType;
import org.apache.hadoop.hive.ql.hooks.Entity;
import org.apache.hadoop.hive.ql.hooks.Entity.Type;
import org.apache.hadoop.hive.ql.hooks.ReadEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HiveUtils {
  private static final Logger LOG = LoggerFactory.getLogger(HiveUtils.class);
  /**
   * Used only for getLocation failures, so repeated errors across queries go through a logger
   * built with a 30-minute duration.
   */
  private static ThrottlingLogger THROTTLED_LOG =
      new ThrottlingLogger(LOG, Duration.standardMinutes(30));

  static boolean isAuditableType(Entity.Type type) {
    return type == Type.TABLE || type == Type.PARTITION ||
        type == Type.DFS_DIR || type == Type.LOCAL_DIR;
  }
  
  /**
   * Returns null for any type outside the four auditable ones, so callers should filter with
   * isAuditableType first.
   */
  static ObjectInfo buildObjectInfo(Entity entity, boolean locationMethodAvailable) {
    String databaseName = entity.getTable() != null ?
         entity.getTable().getDbName().toLowerCase() : "";
    String tableName = entity.getTable() != null ?
         entity.getTable().getTableName().toLowerCase() : "";
    String partitionPath = entity.getPartition() != null ?
             entity.getPartition().getPartitionPath().toString() : "";
    String resourcePath = "";

    // Only call getLocation() when the Entity class provides it.
    if (locationMethodAvailable) {
      try {
        // A failure here only leaves resourcePath empty. The object is still returned with its
        // other fields.
        resourcePath = entity.getLocation() != null ? entity.getLocation().getPath() : "";
      } catch (Exception e) {
        // Log and continue on with resourcePath=""
        THROTTLED_LOG.error("Error retrieving URI from entity", e);
      }
    }

    ObjectType type = null;
    if (entity.getType() == Type.TABLE) {
      // Tables whose metastore type is VIRTUAL_VIEW are reported as VIEW, and all other tables as
      // TABLE.
      type = entity.getTable().getTableType() == TableType.VIRTUAL_VIEW ?
          ObjectType.VIEW : ObjectType.TABLE;
    } else if (entity.getType() == Type.PARTITION) {
      type = ObjectType.PARTITION;
    } else if (entity.getType() == Type.DFS_DIR) {
      type = ObjectType.DFS_DIR;
    } else if (entity.getType() == Type.LOCAL_DIR) {
      type = ObjectType.LOCAL_DIR;
    } else {
      return null;
    }
    return new ObjectInfo(databaseName, tableName, type,
        partitionPath, resourcePath);
  }

  static boolean isInputEntity(WriteEntity output, Collection<ReadEntity> inputs) {
    for (ReadEntity input : inputs) {
      // Compares the entities' string forms without regard to case, so for example "db.T" and
      // "db.t" count as the same entity. Each output is checked against every input.
      if (input.toString().equalsIgnoreCase(output.toString())) {
        return true;
      }
    }
    return false;
  }

  static OperationInfo buildOperationInfo(String operationName, String operationText, boolean allowed) {
    // The timestamp is taken at build time, so each per-entity event carries its own time.
    long operationTime = System.currentTimeMillis();
    return new OperationInfo(operationName, operationText, allowed, operationTime);
  }

  static boolean entityHasMethod(String methodName) {
    try {
      // getMethod finds only public methods, inherited ones included. Any exception, such as
      // NoSuchMethodException, yields false.
      Entity.class.getMethod(methodName);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
