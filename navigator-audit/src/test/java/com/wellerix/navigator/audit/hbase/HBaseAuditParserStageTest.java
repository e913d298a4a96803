/*
 * Checks HBaseAuditParserStage against hand-built HBase access-log lines in two layouts: an older
 * one whose context lists user, scope, family, qualifier and action, and a newer one with a
 * bracketed params list and optional reason and request fields. Each line goes through parse, and
 * most results are then compared field by field in check. The cases pin down these rules: the
 * address loses its leading slash, a table taken from params loses its namespace prefix, a request
 * field sets the operation, empty fields become null, and allowed lines yield null.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.ClientProperties;
import com.wellerix.navigator.ipc.AvroHBaseAuditEvent;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class HBaseAuditParserStageTest {

  /**
   * Used only by check, to turn an expected qualifier into the encoded form the parsed event must
   * hold.
   */
  private HBaseCompatibilityUtil hbaseUtil = new HBaseCompatibilityUtil();

  private AvroHBaseAuditEvent parse(String m) {
    // Each call builds and configures its own parser, so no case depends on an earlier one; the
    // service name is the only setting supplied.
    Properties config = new Properties();
    config.put(ClientProperties.SERVICE_NAME.getName(), "foo");
    HBaseAuditParserStage parser = new HBaseAuditParserStage(new HBaseCompatibilityUtil());
    parser.updateConfig(config);
    return (AvroHBaseAuditEvent)parser.parse(m, 0);
  }

  private void check(AvroHBaseAuditEvent e, boolean granted, String user, String ip, String scope,
      String family, String qualifier, String action) {
    assertNotNull(e);
    assertEquals(granted, e.getAllowed());
    assertEquals(user, e.getUsername());
    assertEquals(ip, e.getIpAddress());
    assertEquals(scope, e.getTableName());
    assertEquals(family, e.getFamily());
    assertEquals(hbaseUtil.urlEncodeString(qualifier), e.getQualifier());
    assertEquals(action, e.getOperation());
  }

  private void parsePre54(
      boolean granted,
      String user,
      String ip,
      String scope,
      String family,
      String qualifier,
      String action,
      boolean isValid) {
    // Null fields are written as empty values rather than left out, e.g. a null family gives
    // "family=, ", and check then expects null for them; a null ip leaves "remote address: ; "
    // with no slash.
    String logLine = "Access " + (granted ? "allowed" : "denied") + "; " +
        "remote address: " + ((ip != null) ? "/" + ip : "") + "; " +
        "context: (" +
        "user=" + (user != null ? user : "") + ", " +
        "scope=" + (scope != null ? scope : "") + ", " +
        "family=" + (family != null ? family : "") + ", " +
        "qualifier=" +  (qualifier != null ? qualifier : "") + ", " +
        "action=" + (action != null ? action : "") + ")";

    AvroHBaseAuditEvent e = parse(logLine);

    if (!isValid) {
      assertNull(e);
      return;
    }
    check(e, granted, user, ip, scope, family, qualifier, action);
  }

  /**
   * Test the format with a params list in the context.
   */
  @Test
  public void testParser54() {
    String ns = "default";
    String table = "tableName";
    String family = "family";
    String ip = "1.2.3.4";
    String user = "user@realm";
    String action = "ADMIN";

    // The table param carries a namespace prefix ("default:tableName"), but check expects only
    // "tableName", and the GLOBAL scope is not taken as the table.
    String tableParam = ns + ":" + table;
    String params = "[" +
        "namespace=" + ns + "," +
        "table=" + tableParam + "," +
        "family=" + family +
        "]";

    String logLine = "Access denied" + "; " +
        "remote address: " + "/" + ip + "; " +
        "context: (" +
        "user=" + user + ", " +
        "scope=GLOBAL, " +
        "params=" + params + ", " +
        "action=" + action + ")";

    AvroHBaseAuditEvent e = parse(logLine);
    check(e, false, user, ip, table, family, null, action);
  }

  /**
   * Test the format with a params list in the context, without a table.
   */
  @Test
  public void testParser54NoTable() {
    String ns = "default";
    String ip = "1.2.3.4";
    String user = "user@realm";
    String action = "ADMIN";

    // With only a namespace in params, table, family and qualifier are all expected to be null.
    String params = "[" +
        "namespace=" + ns +
        "]";

    String logLine = "Access denied" + "; " +
        "remote address: " + "/" + ip + "; " +
        "context: (" +
        "user=" + user + ", " +
        "scope=GLOBAL, " +
        "params=" + (params != null ? params : "") + ", " +
        "action=" + action + ")";

    AvroHBaseAuditEvent e = parse(logLine);
    check(e, false, user, ip, null, null, null, action);
  }

  /**
   * Permission-denied lines in the params-based format.
   */
  @Test
  public void testParser54RealData() {
    AvroHBaseAuditEvent e;

    // These lines carry "request:" and "reason:" fields, and the expected operation is the request
    // value (createTable), not the action (CREATE).
    e = parse(
        "Access denied for user testuser1; reason: Namespace permission granted; " +
        "remote address: /192.168.1.5; request: createTable; context: (user=testuser1, " +
        "scope=default, params=[namespace=default,table=default:test,family=f1]," +
        "action=CREATE)");
        check(e, false, "testuser1", "192.168.1.5", "test", "f1", null, "createTable");

    // The expected table "meta" comes from "hbase:meta" with its prefix removed, while the family
    // "table:state" keeps its colon.
    e = parse(
        "Access denied for user testuser1; reason: All users allowed; " +
        "remote address: /192.168.1.5; request: get; context: (user=testuser1, " +
        "scope=hbase:meta, family=table:state, params=[table=hbase:meta,family=table:state]," +
        "action=READ)");
        check(e, false, "testuser1", "192.168.1.5", "meta", "table:state", null, "get");

    e = parse(
        "Access denied for user testuser1; reason: Global check allowed; " +
        "remote address: /192.168.1.5; request: createNamespace; context: (user=testuser1, " +
        "scope=GLOBAL, params=[namespace=ns],action=ADMIN)");
        check(e, false, "testuser1", "192.168.1.5", null, null, null, "createNamespace");

    e = parse(
        "Access denied for user testuser1; reason: Table permission granted; " +
        "remote address: /192.168.1.5; request: addColumn; context: (user=testuser1, " +
        "scope=default:test, params=[table=default:test,family=f2],action=ADMIN)");
        check(e, false, "testuser1", "192.168.1.5", "test", "f2", null, "addColumn");
  }

  /**
   * Test the older format without a params list.
   */
  @Test
  public void testParser() {
    // All three pass a null action, so each line ends "action=)" and the operation is expected to
    // be null.
    parsePre54(false, "user@realm", "1.2.3.4", "tableName", "family", "qualifier", null, true);
    parsePre54(false, "user@realm", "1.2.3.4", "tableName", null, null, null, true);
    // The qualifier holds a NUL and other non-ASCII characters; check compares the parsed value
    // with its encoded form.
    parsePre54(false, "user@realm", "1.2.3.4", "tableName", "family", "\u1234\0\uffff", null, true);
    // With no parenthesised context, even after "context:", parse returns null.
    assertNull(parse("Access allowed for user hbase; reason: foo"));
    assertNull(parse("Access allowed for user hbase; reason: foo; context: bar"));

    AvroHBaseAuditEvent e;

    // With no remote address field, the ip is expected to be null, and the empty family and
    // qualifier entries give null as well.
    e = parse("Access denied for user hbase; reason: All users allowed; context: " +
      "(user=hbase@REALM.EXAMPLE, scope=.META., family=, qualifer=, action=READ)");
    check(e, false, "hbase@REALM.EXAMPLE", null, ".META.", null, null, "READ");

    e = parse(
        "Access denied for user hbase; reason: User is table owner; context: " +
            "(user=hbase@REALM.EXAMPLE, scope=test, family=, qualifer=, action=WRITE)");
    check(e, false, "hbase@REALM.EXAMPLE", null, "test", null,null, "WRITE");

    // A user with slashes and dots before the realm is returned whole.
    e = parse(
        "Access denied for user hbase; reason: Table permission granted; " +
            "remote address: /172.29.114.223; context: " +
            "(user=hbase/node-2.realm.example@REALM.EXAMPLE, " +
            "scope=.META., family=, qualifer=, action=WRITE)");
    check(
        e,
        false,
        "hbase/node-2.realm.example@REALM.EXAMPLE",
        "172.29.114.223",
        ".META.",
        null,
        null,
        "WRITE");

    // This differs from the line above only in "Access allowed", and that alone makes parse return
    // null.
    e = parse(
        "Access allowed for user hbase; reason: Table permission granted; " +
            "remote address: /172.29.114.223; context: " +
            "(user=hbase/node-2.realm.example@REALM.EXAMPLE, " +
            "scope=.META., family=, qualifer=, action=WRITE)");
    assertNull(e);
  }

}
