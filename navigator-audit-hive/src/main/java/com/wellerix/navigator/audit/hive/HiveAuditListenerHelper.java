package com.wellerix.navigator.audit.hive;

import com.wellerix.navigator.audit.UserInfo;

import java.io.IOException;

import javax.security.auth.login.LoginException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.metastore.HiveMetaStore.HMSHandler;
import org.apache.hadoop.hive.metastore.events.ListenerEvent;
import org.apache.hadoop.hive.shims.ShimLoader;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.log4j.Logger;

/**
 * This class encapsulates some helper methods used by the Hive MetaStore 
 * Listener
 */
final class HiveAuditListenerHelper{
  private static final Logger LOG = Logger.getLogger(HiveAuditListenerHelper.class);
  
  /**
   * Get the current time in a format we want it. 
   */
  public static long getTime() {
    // Returns epoch milliseconds with no formatting applied.
    return System.currentTimeMillis(); 
  }
  
  /**
   * Get the user name of logged in user. 
   */
  @SuppressWarnings("deprecation")
  public static UserInfo getUserInfo(Configuration conf) {
    try {
      UserGroupInformation ugi = ShimLoader.getHadoopShims().getUGIForConf(conf);
      return new UserInfo(ugi.toString());
    } catch (LoginException e) {
      LOG.warn("Error obtaining user name", e);
    } catch (IOException e) {
      LOG.warn("Error obtaining user name", e);
    }
    // Both caught failures fall through to here, so callers always get a UserInfo object; its name
    // is null when the user lookup failed.
    return new UserInfo(null);
  }

  /**
   * Get the IP address of the client from where the MetaStore connection was
   * initiated
   */
  @SuppressWarnings("deprecation")
  public static String getIpAddress(ListenerEvent event) {
    // The SASL flag is read from the HiveConf of the handler that raised this event, so it follows
    // that metastore instance's settings.
    boolean useSasl = event.getHandler().getHiveConf().getBoolVar(
        HiveConf.ConfVars.METASTORE_USE_THRIFT_SASL);
    String ipAddress = HiveConstants.UNKNOWN_ADDR;
    if (useSasl) {
      // HMSHandler.getIpAddress() is only used when SASL is disabled
      return HiveConstants.UNKNOWN_ADDR;
    }
    // default is unknown
    if (HMSHandler.getIpAddress() != null) {
      ipAddress = HMSHandler.getIpAddress();
    }
    return ipAddress;
  }
}
