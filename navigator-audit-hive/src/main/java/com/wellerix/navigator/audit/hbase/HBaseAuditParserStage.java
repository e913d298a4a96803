/*
 * Turns one HBase access log message into an audit event, or returns null when the message is
 * rejected. The message must start with "Access allowed" or "Access denied". Its
 * semicolon-separated clauses supply the context, the remote address and the request action. The
 * comma-separated key=value pairs inside the context's parentheses supply the user, table scope,
 * family, qualifier and a fallback action. An allowed access is kept only for admin, grant or
 * revoke actions.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AbstractParserStage;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.ipc.AvroHBaseAuditEvent;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hbase.security.access.Permission;

/**
 * Parser stage for HBase audit log messages.
 */
class HBaseAuditParserStage extends AbstractParserStage {

  private static final String REMOTE_ADDR = "remote address:";
  private static final String REQUEST = "request:";

  private static final String VALID_MESSAGE = "Access (allowed|denied).*";
  private static final Pattern VALID_MESSAGE_PATTERN = Pattern.compile(VALID_MESSAGE);

  @Override
  protected Object parse(String message, long timestamp) {
    // Only accept the message if it follow the right format.
    Matcher matcher = VALID_MESSAGE_PATTERN.matcher(message);
    // matches() needs the whole message to fit, and since '.' does not cross line breaks, a
    // message containing a newline is rejected here.
    boolean validMessage = matcher.matches();
    if (!validMessage) {
      return null;
    }

    // Group 1 can only be "allowed" or "denied", so anything else counts as denied.
    boolean allowed = matcher.group(1).equals("allowed");

    String ipAddress = null;
    String context = null;
    StringTokenizer st = new StringTokenizer(message, ";");
    String action = null;
    while (st.hasMoreTokens()) {
      String token = st.nextToken().trim();
      if (token.startsWith("context:")) {
        // The whole clause, prefix included, is kept; the parentheses are located later, and if
        // several context clauses appear the last one wins.
        context = token;
      } else if (token.startsWith(REMOTE_ADDR)) {
        ipAddress = token.substring(REMOTE_ADDR.length()).trim();
        if (ipAddress.isEmpty()) {
          // "remote address:" with nothing after it is treated as no address.
          ipAddress = null;
        }
      } else if (token.startsWith(REQUEST)) {
        action = token.substring(REQUEST.length()).trim();
      }
    }

    // Context is required
    if (context == null) {
      return null;
    }

    int start = context.indexOf('(');
    int end = context.lastIndexOf(')');
    // Taking the first '(' and the last ')' keeps nested parentheses inside the value; a context
    // such as "context: )x(" has start after end and is dropped.
    if (start < 0 || end < 0 || start >= end) {
      return null;
    }

    String user = null;
    String tableName = null;
    String family = null;
    String qualifier = null;


    context = context.substring(start + 1, end);
    st = new StringTokenizer(context, ",");
    while (st.hasMoreTokens()) {
      String token = st.nextToken().trim();
      // The limit of 2 keeps any later '=' in the value, so "qualifier=a=b" yields the qualifier
      // "a=b".
      String[] values = token.split("=", 2);
      if (values.length != 2) {
        // Ignore tokens which have no "="
        continue;
      }
      values[0] = values[0].trim();
      if (values[0].equals("user")) {
        // getValue maps an empty value to null, so "family=" records no family rather than an
        // empty string.
        user = getValue(values[1]);
      } else if (values[0].equals("scope")) {
        tableName = getValue(values[1]);
      } else if (values[0].equals("family")) {
        family = getValue(values[1]);
      } else if (values[0].equals("qualifier")) {
        qualifier = getValue(values[1]);
      } else if (action == null && values[0].equals("action")) {
        // If there's no "request: " clause, continue checking context, otherwise short-circuit
        // the logic.
        action = getValue(values[1]);
      }
    }

    // Denied accesses are always kept. An allowed one survives only when its action equals the
    // ADMIN permission name, "grant" or "revoke".
    if (allowed && !action.equals(Permission.Action.ADMIN.name()) &&
        !action.equals(HBaseOperations.GRANT.getName()) &&
        !action.equals(HBaseOperations.REVOKE.getName())) {
      // Only audit allowed if it's an ADMIN, grant or revoke action.
      return null;
    }

    // The raw user string, possibly null, is handed to UserInfo, which supplies both the username
    // and the impersonator fields.
    UserInfo userInfo = new UserInfo(user);

    return AvroHBaseAuditEvent.newBuilder()
        .setAllowed(allowed)
        .setServiceName(getServiceName())
        .setUsername(userInfo.getUsername())
        .setImpersonator(userInfo.getImpersonator())
        .setIpAddress(parseIpAddress(ipAddress))
        .setEventTime(timestamp)
        .setTableName(tableName)
        .setFamily(family)
        .setQualifier(qualifier)
        .setOperation(action)
        .build();
  }

  private String getValue(String s) {
    return (s == null || s.isEmpty()) ? null : s;
  }

}
