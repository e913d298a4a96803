/*
 * Lists the HBase operations that are audited, each paired with the string stored as an event's
 * operation. HBaseAuditPipeline writes getName() into the events it builds. HBaseAuditParserStage
 * compares a parsed action with the GRANT and REVOKE names to decide whether to keep an allowed
 * event.
 */
package com.wellerix.navigator.audit.hbase;

/**
 * Enumerates the supported HBase operations for audit logging.
 */
public enum HBaseOperations {

  // Internal
  // -----

  // HMaster
  CREATE_TABLE("createTable"),
  DELETE_TABLE("deleteTable"),
  TRUNCATE_TABLE("truncateTable"),
  MODIFY_TABLE("modifyTable"),
  ADD_COLUMN("addColumn"),
  MODIFY_COLUMN("modifyColumn"),
  DELETE_COLUMN("deleteColumn"),
  ENABLE_TABLE("enableTable"),
  DISABLE_TABLE("disableTable"),
  MOVE("move"),
  ASSIGN("assign"),
  UNASSIGN("unassign"),
  BALANCE("balance"),
  BALANCE_SWITCH("balanceSwitch"),
  SHUTDOWN("shutdown"),
  STOP_MASTER("stopMaster"),

  // HRegion/HRegionServer
  FLUSH("flush"),
  SPLIT("split"),
  COMPACT("compact"),
  COMPACT_SELECTION("compactSelection"),
  GET_CLOSEST_ROW_BEFORE("getClosestRowBefore"),
  GET("get"),
  EXISTS("exists"),
  PUT("put"),
  DELETE("delete"),
  CHECK_AND_PUT("checkAndPut"),
  CHECK_AND_DELETE("checkAndDelete"),
  INCREMENT_COLUMN_VALUE("incrementColumnValue"),
  APPEND("append"),
  INCREMENT("increment"),
  SCANNER_OPEN("scannerOpen"),

  // External
  // -----

  // AccessController
  GRANT("grant"),
  /**
   * The parser keeps allowed events whose action equals the GRANT or REVOKE name.
   */
  REVOKE("revoke");

  private String name;

  private HBaseOperations(String name) {
    this.name = name;
  }

  /**
   * Package-private, so only classes in this package can read the stored name.
   */
  String getName() {
    return name;
  }
}
