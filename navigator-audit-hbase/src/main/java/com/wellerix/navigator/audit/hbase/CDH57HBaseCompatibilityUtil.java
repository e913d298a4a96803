package com.wellerix.navigator.audit.hbase;

import java.net.InetAddress;

import org.apache.hadoop.hbase.ipc.RpcServer;
import org.apache.hadoop.hbase.security.User;

public class CDH57HBaseCompatibilityUtil extends HBaseCompatibilityUtil {
  /**
  * @return Request user representation, or NULL if none.
  */
  @Override
  public String getRequestUser() {
    User u = RpcServer.getRequestUser();
    // A missing request user yields null instead of throwing; otherwise the User's toString form
    // is reported.
    return u != null ? u.toString() : null;
  }

  /**
  * @return Remote address, or NULL if none.
  */
  @Override
  public InetAddress getRemoteAddress() {
    return RpcServer.getRemoteAddress();
  }
}
