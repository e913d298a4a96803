/*
 * Tests EventParserStage on tab-separated key=value HDFS audit lines, some built field by field
 * and some written out whole. The cases show that fields may come in any order and several may be
 * absent, that a line without a usable ugi or src yields null, and that allowed is true when it is
 * not given.
 */
package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.ClientProperties;
import com.wellerix.navigator.ipc.AvroHdfsAuditEvent;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class EventParserStageTest {

  private AvroHdfsAuditEvent parse(String m) {
    Properties config = new Properties();
    config.put(ClientProperties.SERVICE_NAME.getName(), "foo");
    EventParserStage parser = new EventParserStage();
    parser.updateConfig(config);
    return (AvroHdfsAuditEvent)parser.parse(m, 0);
  }

  private void parse(boolean allowed, String ugi, String ip, String cmd,
      String src, String dst, String perm, boolean isValid) {
    // Null arguments end up as the text "null", e.g. "dst=null"; the ip gets a leading slash only
    // when it is present.
    String msg = "allowed=" + allowed + '\t' + "ugi=" + ugi + '\t' +
                 "ip=" + (ip != null ? ("/" + ip) : ip) + '\t' +
                 "cmd=" + cmd + '\t' + "src=" + src + '\t' + "dst=" + dst +
                 '\t' + "perm=" + perm;
    AvroHdfsAuditEvent e = parse(msg);
    if (!isValid) {
      assertNull(e);
    } else {
      assertNotNull(e);
      // The expected username is the ugi up to its first space, so "user (auth:auth info)" gives
      // "user"; perm keeps only its third colon-separated part, "rw-r--r--".
      String user = ugi.split(" ")[0];
      String permOnly = null;
      if (perm != null) {
        permOnly = perm.split(":")[2];
      }
      assertEquals(allowed, e.getAllowed());
      assertEquals(user, e.getUsername());
      assertEquals(ip, e.getIpAddress());
      assertEquals(cmd, e.getOperation());
      assertEquals(src, e.getSrc());
      assertEquals(dst, e.getDest());
      assertEquals(permOnly, e.getPermissions());
    }
  }

  @Test
  public void testParser() {
    parse(true, "user (auth:auth info)", "1.2.3.4", "open", "/foo", "/bar", "hdfs:supergroup:rw-r--r--",
        true);
    parse(false, "user", "1.2.3.4", "open", "/foo", null, null, true);
    // A src that contains '=' is still taken whole.
    parse(false, "user", "1.2.3.4", "open", "/foo=bar", null, null, true);

    // Should be invalid.
    parse(true, "user", "1.2.3.4", "open", null, "/bar", null, false);
    // A src written as "null", whether from a null argument or the literal string, makes the line
    // invalid, and a null ugi does the same.
    parse(false, "user", "1.2.3.4", "open", "null", "/bar", null, false);
    parse(true, null, "1.2.3.4", "open", "/foo", "/bar", null, false);

    AvroHdfsAuditEvent e;
    assertNotNull(parse("src=/foo\tdst=bar\tugi=user\tallowed=true"));
    assertNotNull(parse("perm=null\tugi=user\tcmd=foo\tsrc=/bar"));
    assertNotNull(parse("src=/foo\tcmd=bar\tugi=user\tdst=null"));

    // Empty ugi or src values are rejected too.
    assertNull(parse("ugi=\tsrc=\tperm=null"));
    assertNull(parse("ugi=foo\tsrc=\tdst="));

    e = parse("ugi=webuser (auth:SIMPLE)\tip=/127.0.0.1\tcmd=listStatus\tsrc=/\tdst=null\tperm=null");
    assertNotNull(e);

    e = parse("ugi=webuser (auth:SIMPLE)\tip=/127.0.0.1\tcmd=listStatus\tsrc=/\tdst=null\tperm=null");
    assertNotNull(e);
    e = parse("ugi=webuser (auth:SIMPLE)\tip=/127.0.0.1\tcmd=open\tsrc=/hbase/.oldlogs/localhost%3A60020.1331772226548\tdst=null\tperm=null");
    assertNotNull(e);

    // This line has no allowed field, and the event still reports allowed as true.
    e = parse("src=/foo\tcmd=bar\tugi=user\tdst=null");
    assertEquals(true, e.getAllowed());
  }

}
