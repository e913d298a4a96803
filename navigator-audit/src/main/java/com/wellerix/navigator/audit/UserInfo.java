package com.wellerix.navigator.audit;

/**
 * The user and the impersonator of an audited operation, read from Hadoop's user string, e.g.
 * "user (auth:PROXY) via imp (auth:SIMPLE)". A missing user string gives "UNKNOWN".
 */
public class UserInfo {

  private final String username;
  private final String impersonator;

  public UserInfo(String user) {
    if (user == null) {
      username = "UNKNOWN";
      impersonator = null;
      return;
    }
    // Limit 2 keeps everything after the first " via " as the impersonator. An empty string gives
    // an empty username.
    String[] parts = user.split(" via ", 2);
    username = stripAuth(parts[0]);
    impersonator = parts.length > 1 ? stripAuth(parts[1]) : null;
  }

  /** Drops the " (auth:...)" suffix. */
  private static String stripAuth(String user) {
    // The cut is at the first space, so "user (auth:PROXY)" becomes "user".
    int sep = user.indexOf(' ');
    return sep < 0 ? user : user.substring(0, sep);
  }

  public String getUsername() {
    return username;
  }

  public String getImpersonator() {
    return impersonator;
  }
}
