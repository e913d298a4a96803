/*
 * Configuration keys for the audit client, each with a typed default. A constant reads its key
 * from a Properties object and falls back to its string default. getInt and getBoolean parse that
 * string and use their own typed default only when no string value exists.
 */
package com.wellerix.navigator.audit;

import java.util.Properties;

public enum ClientProperties {
  MINIMUM_BATCH_SIZE("navigator.batch.min_size", 64),
  EVENT_FAIL_POLICY("navigator.event.fail_policy", EventFailPolicy.DROP.name()),
  MAX_QUEUE_SIZE("navigator.batch.max_queue_size", 4096),
  AUDIT_EVENT_FILTER("navigator.event.filter", null),

  AUDIT_EVENT_TRACKER("navigator_event_tracker", null),
  MAX_TRACKED_EVENTS("navigator.event.tracker.max", 1024),
  EVENT_LOG_DIR("navigator.event.log.dir",
      "/var/log/cloudera-scm-navigator/events"),
  MAX_RECORDS_PER_FILE("navigator.event.max_per_file", 1024 * 1024),
  SERVER_URL("navigator.server.url", null),
  SERVER_IO_TIMEOUT("navigator.server.timeout_ms", 5000),
  ROLE_NAME("navigator.client.roleName", null),
  ROLE_TYPE("navigator.client.roleType", null),
  SERVICE_NAME("navigator.client.serviceName", null),
  ENABLE_CSV_LOGGING("navigator.client.enableCSVLogging", false),
  CSV_LOG_FILE_DIR_PATH("navigator.client.csvLogFilePath",
      "/var/log/cloudera-scm-navigator"),
  CSV_LOGGING_INTERVAL("navigator.client.csvLoggingInterval", 60),
  AUDIT_LOG_DIR("navigator.audit_log_dir", null),
  MAX_AUDIT_LOG_FILE_SIZE_MB("navigator.audit_log_max_file_size_mb", 100),
  METRICS_WRITE_INTERVAL("navigator.metrics_write_interval_ms", 60000);

  /**
   * Only the default that matches the constructor used carries a value; the others are left at
   * null, 0 or false.
   */
  private final String name;
  private final String defaultStr;
  private final int defaultInt;
  private final boolean defaultBoolean;


  public String getName() {
    return name;
  }

  public String get(Properties props) {
    return props.getProperty(name, defaultStr);
  }

  /**
   * defaultInt is used only when the key is absent and there is no string default. For example, a
   * missing MAX_QUEUE_SIZE gives 4096, while a value of "abc" makes Integer.parseInt throw
   * NumberFormatException.
   */
  public int getInt(Properties props) {
    String value = get(props);
    if (value != null) {
      return Integer.parseInt(get(props));
    } else {
      return defaultInt;
    }
  }

  /**
   * Boolean.parseBoolean returns true only for "true" in any case, so "yes" or "1" yields false
   * rather than the default.
   */
  public boolean getBoolean(Properties props) {
    String value = get(props);
    if (value != null) {
      return Boolean.parseBoolean(get(props));
    } else {
      return defaultBoolean;
    }
  }

  ClientProperties(String name, String defaultValue) {
    this(name, false, 0, defaultValue);
  }

  ClientProperties(String name, int defaultValue) {
    this(name, false, defaultValue, null);
  }

  ClientProperties(String name, boolean defaultValue) {
    this(name, defaultValue, 0, null);
  }

  ClientProperties(String name, boolean defaultValue, int defaultInt,
        String defaultString) {
    this.name = name;
    this.defaultStr = defaultString;
    this.defaultInt = defaultInt;
    this.defaultBoolean = defaultValue;
  }
}
