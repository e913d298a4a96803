/*
 * Stops the local HBase master or region server by calling its main entry point with "stop",
 * chosen by the role type string.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditEventPipeline;

import org.apache.hadoop.hbase.master.HMaster;
import org.apache.hadoop.hbase.regionserver.HRegionServer;

class HBaseShutdownHook implements AuditEventPipeline.ShutdownHook {

  @Override
  public void shutdown(String roleType) {
    boolean valid = false;
    try {
      if ("MASTER".equals(roleType)) {
        valid = true;
        HMaster.main(new String[] {"stop"});
      } else if ("REGIONSERVER".equals(roleType)) {
        valid = true;
        HRegionServer.main(new String[] {"stop"});
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // Any other role leaves valid false and is rejected only after the try block; failures from
    // the stop calls are rethrown unchecked.
    if (!valid) {
      throw new IllegalArgumentException("Unknown role type: " + roleType);
    }
  }

}
