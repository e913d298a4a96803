/*
 * Holds the placeholder client address, the kinds of audited objects, and the mapping from a Hive
 * operation name to the name reported in audit events.
 */
package com.wellerix.navigator.audit.hive;

class HiveConstants {
  
  static final String UNKNOWN_ADDR = "unknown";
  
  enum ObjectType {
    DATABASE, TABLE, PARTITION, VIEW, INDEX, DFS_DIR, LOCAL_DIR, UNKNOWN
  }

  /**
   * Only CREATETABLE_AS_SELECT is renamed, to CREATETABLE; every other name passes through, so
   * "QUERY" stays "QUERY".
   */
  static String getAuditOperationFromHiveOperation(String operationName) {
    if (operationName.equals("CREATETABLE_AS_SELECT")) {
      return "CREATETABLE";
    }
    return operationName;
  }

  static String getAuditOperationFromHiveOperation(String operationName, boolean readEntity) {
    // a read entity of a CREATETABLE_AS_SELECT query is its implicit QUERY input
    if (readEntity && operationName.equals("CREATETABLE_AS_SELECT")) {
      return "QUERY";
    }
    return getAuditOperationFromHiveOperation(operationName);
  }
}
