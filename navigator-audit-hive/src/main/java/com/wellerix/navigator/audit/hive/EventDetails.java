/*
 * Groups the fields of one Hive audit event into three immutable holders: who acted, what was
 * done, and on which object. buildAvroEvent creates one builder and sets the service name. Each
 * holder then writes its own fields into that builder before it is built, so the holders never
 * depend on each other and any of them may be reused across several events.
 */
package com.wellerix.navigator.audit.hive;

import com.wellerix.navigator.ipc.AvroHiveAuditEvent;

/**
 * This helper class facilitates construction of Avro Events
 */
class EventDetails {

  /**
   * Identity of the acting user: the user name, the impersonator as given, and the client address.
   */
  static class HiveUserInfo {

    final String userName;
    final String impersonator;
    final String ipAddress;

    HiveUserInfo(String userName, String impersonator, String ipAddress) {
      this.userName = userName;
      this.impersonator = impersonator;
      this.ipAddress = ipAddress;
    }

    public void fillAvroDetails(AvroHiveAuditEvent.Builder eventBuilder) {
      eventBuilder.setUsername(userName)
          .setImpersonator(impersonator)
          .setIpAddress(ipAddress);
    }
  }

  /**
   * The allowed flag and operationTime are copied into the event unchanged; callers pass
   * System.currentTimeMillis() values.
   */
  static class OperationInfo {

    final String operationName;
    final String operationText;
    final boolean allowed;
    final long operationTime;

    OperationInfo(String operationName, String operationText, boolean allowed,
        long operationTime) {
      this.operationName = operationName;
      this.operationText = operationText;
      this.allowed = allowed;
      this.operationTime = operationTime;
    }

    public void fillAvroDetails(AvroHiveAuditEvent.Builder eventBuilder) {
      eventBuilder.setOperation(operationName)
          .setOperationText(operationText).setAllowed(allowed)
          .setEventTime(operationTime);
    }
  }

  static class ObjectInfo {

    final String databaseName;
    final String tableName;
    final String partitionPath;
    final HiveConstants.ObjectType objectType;
    final String resourcePath;

    /**
     * Short form for objects that have no resource path; that field becomes the empty string
     * rather than null.
     */
    ObjectInfo(String databaseName, String tableName,
        HiveConstants.ObjectType objectType, String partitionPath) {
      this(databaseName, tableName, objectType, partitionPath, "");
    }

    ObjectInfo(String databaseName, String tableName,
        HiveConstants.ObjectType objectType, String partitionPath, String resourcePath) {
      this.databaseName = databaseName;
      this.tableName = tableName;
      this.objectType = objectType;
      this.partitionPath = partitionPath;
      this.resourcePath = resourcePath;
    }

    /**
     * objectType must be non-null, because its enum constant name, such as "VIEW", is the value
     * written into the event.
     */
    public void fillAvroDetails(AvroHiveAuditEvent.Builder eventBuilder) {
      eventBuilder.setDatabaseName(databaseName)
          .setTableName(tableName).setObjectType(objectType.name())
          .setPartitionPath(partitionPath)
          .setResourcePath(resourcePath);
    }
  }

  /**
   * The holders set disjoint fields, so the order of the three fill calls does not change the
   * built event.
   */
  public static AvroHiveAuditEvent buildAvroEvent(String serviceName,
      HiveUserInfo userInfo, ObjectInfo objectInfo, OperationInfo operationInfo) {
    AvroHiveAuditEvent.Builder eventBuilder = AvroHiveAuditEvent.newBuilder();
    eventBuilder.setServiceName(serviceName);
    userInfo.fillAvroDetails(eventBuilder);
    objectInfo.fillAvroDetails(eventBuilder);
    operationInfo.fillAvroDetails(eventBuilder);
    return eventBuilder.build();
  }
}
