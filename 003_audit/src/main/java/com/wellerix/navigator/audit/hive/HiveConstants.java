package com.wellerix.navigator.audit.hive;

class HiveConstants {
  
  static final String UNKNOWN_ADDR = "unknown";
  
  enum ObjectType {
    DATABASE, TABLE, PARTITION, VIEW, INDEX
  }

  static String getAuditOperationFromHiveOperation(String operationName) {
    if (operationName.equals("CREATETABLE_AS_SELECT")) {
      return "CREATETABLE";
    }
    return operationName;
  }
}
