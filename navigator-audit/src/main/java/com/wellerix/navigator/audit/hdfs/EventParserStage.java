package com.wellerix.navigator.audit.hdfs;

import com.wellerix.navigator.audit.AbstractParserStage;
import com.wellerix.navigator.audit.UserInfo;
import com.wellerix.navigator.ipc.AvroHdfsAuditEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a log4j message made of tab-separated key=value fields, using:
 * <p/>
 * <ol>
 *   <li>allowed</li>
 *   <li>ugi (username)</li>
 *   <li>ip (client IP address)</li>
 *   <li>cmd (operation name)</li>
 *   <li>src (source file/dir of the operation)</li>
 *   <li>dst (destination file/dir of the operation, or null if not necessary)</li>
 *   <li>perm (file permissions)</li>
 * </ol>
 */
class EventParserStage extends AbstractParserStage {

  @Override
  protected Object parse(String message, long timestamp) {
    Map<String, String> properties = new HashMap<String, String>();
    String[] fields = message.split("\t");
    for (String f : fields) {
      // The limit of 2 keeps any '=' inside the value, so "src=/a=b" gives key "src" and value
      // "/a=b".
      String[] data = f.split("=", 2);
      // One field without '=' drops the whole message, not just that field.
      if (data.length == 1) {
        // Broken or unparseable record, ignore.
        return null;
      }
      if ("".equals(data[1])) {
        // Data with empty value, ignore.
        return null;
      }
      // A literal "null" is stored as null, so a "src=null" field makes the record dropped below.
      if ("null".equals(data[1])) {
        data[1] = null;
      }
      // A repeated key keeps its last value.
      properties.put(data[0], data[1]);
    }

    String user = properties.get("ugi");
    if (user == null || properties.get("src") == null) {
      // User / source not found / invalid, ignore.
      return null;
    }

    UserInfo userInfo = new UserInfo(user);
    String perms = properties.get("perm");
    if (perms != null) {
      // Only the last colon-separated part is kept, e.g. "hdfs:supergroup:rwxr-xr-x" gives
      // "rwxr-xr-x".
      String[] permValues = perms.split(":");
      perms = permValues[permValues.length - 1];
    }

    // A missing value, or anything other than "false" in any case, counts as allowed.
    boolean allowed = !"false".equalsIgnoreCase(properties.get("allowed"));
    return AvroHdfsAuditEvent.newBuilder()
        .setAllowed(allowed)
        .setUsername(userInfo.getUsername())
        .setImpersonator(userInfo.getImpersonator())
        .setIpAddress(parseIpAddress(properties.get("ip")))
        .setOperation(properties.get("cmd"))
        .setSrc(properties.get("src"))
        .setDest(properties.get("dst"))
        .setPermissions(perms)
        .setEventTime(timestamp)
        .setServiceName(getServiceName())
        .build();
  }

}
