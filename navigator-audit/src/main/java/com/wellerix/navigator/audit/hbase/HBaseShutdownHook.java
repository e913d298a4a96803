package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditEventPipeline;

/**
 * Simple shutdown hook implementation that stops either the HBase master or
 * region server processes, based on the "roleType" passed to it.
 */
class HBaseShutdownHook implements AuditEventPipeline.ShutdownHook {
  private final HBaseCompatibilityUtil hBaseUtil;

  public HBaseShutdownHook(HBaseCompatibilityUtil hBaseUtil) {
    this.hBaseUtil = hBaseUtil;
  }

  @Override
  public void shutdown(String roleType) {
    boolean valid = false;
    try {
      // Matching is exact and case-sensitive. A null roleType counts as unknown.
      if ("MASTER".equals(roleType)) {
        valid = true;
        hBaseUtil.stopMaster();
      } else if ("REGIONSERVER".equals(roleType)) {
        valid = true;
        hBaseUtil.stopRegionServer();
      }
    } catch (Exception e) {
      // Stop failures are rethrown unchecked because shutdown declares no checked exceptions.
      throw new RuntimeException(e);
    }

    // Checked after the try block so the catch does not wrap this error.
    if (!valid) {
      throw new IllegalArgumentException("Unknown role type: " + roleType);
    }
  }
}
