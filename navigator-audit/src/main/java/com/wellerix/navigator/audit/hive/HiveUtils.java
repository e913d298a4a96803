/*
 * Turns Hive hook entities into audit records. isAuditableType filters entity types,
 * buildObjectInfo maps one entity to an ObjectInfo (lowercased database and table names, partition
 * path, optional URI and an object type), and buildOperationInfo wraps query details in an
 * OperationInfo. Databases are detected by type name and reflection, so the code runs against
 * Entity classes that lack the DATABASE constant or getDatabase method. URI lookup errors go
 * through a ThrottlingLogger built with a thirty-minute duration; database-name errors go to the
 * plain logger.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.ql.hooks.Entity;
import org.apache.hadoop.hive.ql.hooks.ReadEntity;
import org.apache.hadoop.hive.ql.hooks.WriteEntity;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HiveUtils {
  private static final Logger LOG = LoggerFactory.getLogger(HiveUtils.class);
  private static ThrottlingLogger THROTTLED_LOG = new ThrottlingLogger(LOG, Duration.standardMinutes(30));

  static boolean isAuditableType(Entity.Type type) {
    return type == Entity.Type.TABLE || type == Entity.Type.PARTITION
        || type == Entity.Type.DFS_DIR || type == Entity.Type.LOCAL_DIR
        || isDatabase(type);
  }

  /**
   * Builds an ObjectInfo only for the same five kinds isAuditableType accepts; any other type
   * returns null. getLocation is called only when locationMethodAvailable is true, so callers can
   * skip it where Entity lacks that method.
   */
  static EventDetails.ObjectInfo buildObjectInfo(Entity entity,
      boolean locationMethodAvailable, HiveConstants.ObjectUsageType objectUsageType) {
    String databaseName = getDatabaseName(entity);
    // Database and directory entities carry no table, so they get an empty table name.
    String tableName = entity.getTable() != null ?
        entity.getTable().getTableName().toLowerCase() : "";
    String partitionPath = entity.getPartition() != null ?
        entity.getPartition().getPartitionPath().toString() : "";
    String uri = "";
    if (locationMethodAvailable) {
      // If getLocation throws, the error is logged, uri stays "" and the object is still built.
      try {
        uri = (entity.getLocation() != null) ? entity.getLocation().getPath() : "";
      } catch (Exception e) {
        THROTTLED_LOG.error("Error retrieving URI from entity", e);
      }
    }

    HiveConstants.ObjectType type;
    // The database check comes first because DATABASE may not exist as a constant to compare
    // against.
    if (isDatabase(entity.getType())) {
      type = HiveConstants.ObjectType.DATABASE;
    } else if (entity.getType() == Entity.Type.TABLE) {
      type = getTableType(entity);
    } else if (entity.getType() == Entity.Type.PARTITION) {
      type = HiveConstants.ObjectType.PARTITION;
    } else if (entity.getType() == Entity.Type.DFS_DIR) {
      type = HiveConstants.ObjectType.DFS_DIR;
    } else if (entity.getType() == Entity.Type.LOCAL_DIR) {
      type = HiveConstants.ObjectType.LOCAL_DIR;
    } else {
      return null;
    }

    return new EventDetails.ObjectInfo(databaseName, tableName, type, partitionPath, uri,
        objectUsageType);
  }

  private static HiveConstants.ObjectType getTableType(Entity entity) {
    // EXTERNAL_TABLE, MANAGED_TABLE and any other table type all map to TABLE.
    switch (entity.getTable().getTableType()) {
      case VIRTUAL_VIEW:
        return HiveConstants.ObjectType.VIEW;

      case INDEX_TABLE:
        return HiveConstants.ObjectType.INDEX;

      case EXTERNAL_TABLE:
      case MANAGED_TABLE:
      default:
        return HiveConstants.ObjectType.TABLE;
    }
  }

  /**
   * Matches on toString ignoring case, so an output whose text differs from an input only in
   * letter case counts as an input; empty inputs give false.
   */
  static boolean isInputEntity(WriteEntity output, Collection<ReadEntity> inputs) {
    for (ReadEntity input : inputs) {
      if (input.toString().equalsIgnoreCase(output.toString())) {
        return true;
      }
    }

    return false;
  }

  static EventDetails.OperationInfo buildOperationInfo(String queryId,
                                                       List<String> jobIds,
                                                       String operationName,
                                                       String operation,
                                                       boolean success,
                                                       long operationTime,
                                                       long duration,
                                                       Map<String, String> queryConfig,
                                                       HiveConstants.HiveQueryState state) {
    return new EventDetails.OperationInfo(queryId, jobIds, operationName,
        operation, success, operationTime, duration, queryConfig, state);
  }

  // Compared by name, as the DATABASE constant may be absent from Entity.Type.
  static boolean isDatabase(Entity.Type type) {
    // A null type is treated as not a database rather than throwing.
    if (type == null) {
      return false;
    }
    return "DATABASE".equals(type.name());
  }

  static String getDatabaseName(Entity entity) {
    // A table's own database name is used first, so the reflective lookup runs only for entities
    // without a table.
    if (entity.getTable() != null) {
      return entity.getTable().getDbName().toLowerCase();
    }

    // Entity.getDatabase may be absent, so it is looked up and called reflectively.
    if (entityHasMethod("getDatabase")) {
      // A null database gives "", and any reflective failure is logged and falls through to the
      // final "".
      try {
        Database database =
            (Database) Entity.class.getMethod("getDatabase").invoke(entity);
        if (database == null) {
          return "";
        }

        return database.getName().toLowerCase();
      } catch (Exception e) {
        LOG.error("Error getting database name from entity", e);
      }
    }

    return "";
  }

  /**
   * getMethod finds only public methods with no parameters; any exception, including a missing
   * method, gives false.
   */
  static boolean entityHasMethod(String method) {
    try {
      Entity.class.getMethod(method);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
