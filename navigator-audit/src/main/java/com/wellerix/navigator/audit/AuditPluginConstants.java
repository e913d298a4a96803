/*
 * String names for the HBase, Hive and HDFS audit plugin components, kept in one class so that
 * every plugin refers to the same identifiers.
 */
package com.wellerix.navigator.audit;

/**
 * Constants that are common to all audit plugins.
 */
public class AuditPluginConstants {
  public static final String HBASE_AUDIT_APPENDER = "HBaseAuditAppender";
  public static final String HBASE_REGION_AUDIT_COPROCESSOR = "RegionAuditCoProcessor";
  public static final String HBASE_MASTER_AUDIT_COPROCESSOR = "MasterAuditCoProcessor";

  public static final String HIVE_SENTRY_ONFAILURE_HOOK = "HiveSentryOnFailureHook";
  public static final String HIVE_MS_EVENT_LISTENER = "HiveMetaStoreEventListener";
  public static final String HIVE_EXEC_HOOK_CONTEXT = "HiveExecHookContext";

  /**
   * HDFS has two entries here: a Log4j appender name and an audit logger name.
   */
  public static final String HDFS_LOG4J_APPENDER = "NavigatorLog4jAppender";
  public static final String HDFS_AUDIT_LOGGER = "HdfsAuditLogger";
}
