/*
 * Gathers the HBase calls the audit code needs in one overridable class: the admin check, stopping
 * the master or region server, byte-to-string conversion and URL encoding. In this base class the
 * request user and remote address are always null.
 */
package com.wellerix.navigator.audit.hbase;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;

import org.apache.hadoop.hbase.master.HMaster;
import org.apache.hadoop.hbase.regionserver.HRegionServer;
import org.apache.hadoop.hbase.security.access.Permission;
import org.apache.hadoop.hbase.util.Bytes;

public class HBaseCompatibilityUtil {

  public boolean isAdminAction(String action) {
    // The comparison is exact and case-sensitive against the ADMIN enum name.
    return action.equals(Permission.Action.ADMIN.name());
  }

  public void stopMaster() throws Exception {
    // Runs the master's command-line entry point with the "stop" argument.
    HMaster.main(new String[]{"stop"});
  }

  public void stopRegionServer() throws Exception {
    HRegionServer.main(new String[]{"stop"});
  }

  public String getRequestUser() {
    return null;
  }

  public InetAddress getRemoteAddress() {
    return null;
  }

  public String bytesArrayToString(byte[] bytes) {
    return bytes != null? Bytes.toString(bytes) : null;
  }

  /**
   * Converts with Bytes.toString and then URL-encodes. For example, "a b/c" becomes "a+b%2Fc", and
   * null stays null.
   */
  public String byteArrayToUrlEncodedString(byte[] bytes) {
    return urlEncodeString(bytesArrayToString(bytes));
  }

  public String urlEncodeString(String toEncode) {
    if (toEncode == null) {
      return null;
    }

    try {
      return URLEncoder.encode(toEncode, "UTF-8");
    } catch (UnsupportedEncodingException ignore) {
      // Should not happen.
      Preconditions.checkState(false, "UTF-8 support missing");
    }

    // checkState(false) always throws, so this return only satisfies the method's return type.
    return null;
  }
}
