/*
 * Turns HBase audit log lines into AvroHBaseAuditEvent objects, or returns null to drop a line.
 * parse first checks that the line starts with "Access allowed" or "Access denied". It then splits
 * the line on ';' to find the remote address, the request action and the context. The key=value
 * pairs inside the context's parentheses give the user, table, family, qualifier and a fallback
 * action. Allowed events are kept only for admin, grant or revoke actions. Denied events are
 * always kept.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.wellerix.navigator.audit.AbstractParserStage;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.ipc.AvroHBaseAuditEvent;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for processing hbase audit log4j messages, and transform them into
 * instances of {@link AvroHBaseAuditEvent}. The expected format for the message
 * should look like:
 *
 * Access allowed for user <user> (<action>);
 * remote address: <method of access>;
 * context: <operation method and parameters>
 *
 */
class HBaseAuditParserStage extends AbstractParserStage {

  private static final Logger LOG =
      LoggerFactory.getLogger(HBaseAuditParserStage.class);
  private static ThrottlingLogger THROTTLED_LOG =
      new ThrottlingLogger(LOG, Duration.standardMinutes(30));

  private static final String REMOTE_ADDR = "remote address:";
  private static final String REQUEST = "request:";
  /**
   * The whole message must match, so text before "Access" fails the check.
   */
  private static final String VALID_MESSAGE = "Access (allowed|denied).*";
  private static final Pattern VALID_MESSAGE_PATTERN =
      Pattern.compile(VALID_MESSAGE);
  /**
   * The lazy group stops at the first ']'.
   */
  private static final Pattern PARAM_PATTERN =
      Pattern.compile("params=\\[(.*?)\\]");
  private final HBaseCompatibilityUtil hBaseUtil;


  public HBaseAuditParserStage(HBaseCompatibilityUtil hBaseUtil) {
    this.hBaseUtil = hBaseUtil;
  }

  /**
   * Maps empty strings to null, so empty values such as "family=" are stored as unset.
   */
  private String getValue(String s) {
    return s != null && !s.isEmpty() ? s : null;
  }

  @Override
  protected Object parse(String message, long timestamp) {
    Matcher matcher = VALID_MESSAGE_PATTERN.matcher(message);
    boolean validMessage = matcher.matches();
    if (!validMessage) {
      return null;
    }

    // Group 1 is either "allowed" or "denied".
    boolean allowed = matcher.group(1).equals("allowed");

    // process the valid message
    StringTokenizer st;
    String tok, ipAddress, context, action;
    ipAddress = context = action = null;
    st = new StringTokenizer(message, ";");
    while (st.hasMoreTokens()) {
        // If a prefix appears more than once, its last token wins.
        tok = st.nextToken().trim();
        if (tok.startsWith("context:")) {
            context = tok;
        } else if (tok.startsWith(REMOTE_ADDR)) {
            ipAddress = tok.substring(REMOTE_ADDR.length()).trim();
            if (ipAddress.isEmpty()) {
              ipAddress = null;
            }
        } else if (tok.startsWith(REQUEST)) {
            action = tok.substring(REQUEST.length()).trim();
        }
    }

    if (context == null) {
        return null;
    }

    // Takes everything from the first '(' to the last ')'; "context: op(user=bob, scope=t1)" gives
    // "user=bob, scope=t1".
    int start = context.indexOf('(');
    int end = context.lastIndexOf(')');
    if (start < 0 || end < 0 || start >= end) {
        return null;
    }

    String user = null;
    String tableName = null;
    String family = null;
    String qualifier = null;
    context = context.substring(start+1, end);

    // Where relevant, table names may be fully-qualified with their namespace

    boolean parseScopeAsTable = true;
    // When a params=[...] block is present, its contents are moved to the end as more comma pairs.
    // In that case "scope" is no longer read as the table and only "table" counts.
    Matcher m = PARAM_PATTERN.matcher(context);
    if (m.find()) {
      String params = m.group(1); // e.g. table=testtable,family=f1,column=userid,(m/userid/1452155147194/DeleteFamily/vlen=0/seqid=0)
      context = context.replace(m.group(), "");
      context = context + "," + params;
      parseScopeAsTable = false;
    }

    st = new StringTokenizer(context, ",");
    String[] values;
    while (st.hasMoreTokens()) {
        tok = st.nextToken().trim();
        // The limit of 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and value
        // "b=c". Tokens without '=' are skipped.
        values = tok.split("=", 2);
        if (values.length != 2) {
          continue;
        }
        values[0] = values[0].trim();
        if (values[0].equals("user")) {
          user = getValue(values[1]);
        } else if (parseScopeAsTable && values[0].equals("scope")) {
          tableName = getValue(values[1]);
        } else if (values[0].equals("table")) {
          // A "table" value must carry a namespace: "ns:t1" becomes "t1".
          tableName = getTableName(getValue(values[1]));
        } else if (values[0].equals("family")) {
          family = getValue(values[1]);
        } else if (values[0].equals("qualifier")) {
          qualifier = getValue(values[1]);
        } else if (action == null && values[0].equals("action")) {
          action = getValue(values[1]);
        }
    }

    // Example: an allowed "get" is dropped here, while a denied "get" goes on to build an event.
    if (allowed && !hBaseUtil.isAdminAction(action) &&
        !action.equals(HBaseOperations.GRANT.getName()) &&
        !action.equals(HBaseOperations.REVOKE.getName())) {
      return null;
    }

    UserInfo userInfo = new UserInfo(user);
    return AvroHBaseAuditEvent.newBuilder().setAllowed(allowed)
        .setServiceName(getServiceName())
        .setUsername(userInfo.getUsername())
        .setImpersonator(userInfo.getImpersonator())
        .setIpAddress(parseIpAddress(ipAddress))
        .setEventTime(timestamp)
        .setTableName(tableName)
        .setFamily(family)
        .setQualifier(hBaseUtil.urlEncodeString(qualifier))
        .setOperation(action)
        .build();
  }

  /**
   * Returns the part after the first ':'. It returns null and logs a warning when the name has no
   * ':'.
   */
  private String getTableName(String fullyQualifiedName) {
    if (fullyQualifiedName == null) {
      return null;
    }
    String tableName = null;
    String[] parts = fullyQualifiedName.split(":");
    if (parts.length > 1) {
        tableName = parts[1];
    } else {
        /* This should not happen. But defend in case behaviour changes. */
        THROTTLED_LOG.warn("Table name is not fully qualified: " +
            fullyQualifiedName);
    }
    return tableName;
  }

}
