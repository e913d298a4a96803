/*
 * Serializes each audit event to a single JSON line and writes it through a named, non-additive
 * log4j logger into a rolling file in the configured directory. updateConfig rebuilds the appender
 * only when the directory, role-name prefix or size limit changes, closing the old appender first.
 * The static mapper's module hides Avro's getSchema from output. Each file is named
 * prefix-pipeline-millis, and a rollover starts a new timestamped file rather than renaming the
 * finished one.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.shaded.avro.Schema;
import com.wellerix.navigator.shaded.avro.specific.SpecificRecordBase;
import com.wellerix.navigator.shaded.jackson.annotation.JsonIgnore;
import com.wellerix.navigator.shaded.jackson.core.JsonProcessingException;
import com.wellerix.navigator.shaded.jackson.core.Version;
import com.wellerix.navigator.shaded.jackson.databind.Module;
import com.wellerix.navigator.shaded.jackson.databind.ObjectMapper;
import com.wellerix.navigator.shaded.jackson.databind.module.SimpleModule;
import com.wellerix.navigator.shaded.joda.Instant;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class EventSaveStage implements AuditEventPipeline.PipelineStageProcessor {

  private static final Logger LOG =
      Logger.getLogger(EventSaveStage.class);

  private static final String AUDIT_LOGGER_NAME = "NavigatorAuditLogger";
  /**
   * The logger is looked up by name, so every instance in the JVM shares it. Because setupLogger
   * removes all of its appenders, the most recently configured stage's file receives events from
   * all instances.
   */
  private static final Logger AUDIT_LOG = Logger.getLogger(AUDIT_LOGGER_NAME);

  // Filter out Avro specific fields.
  public static final Module MODULE = new SimpleModule("IgnoreAvroSchemaModule",
      new Version(1, 0, 0, null, "com.wellerix.enterprise", "plugins")) {
        private static final long serialVersionUID = 8191438208016128304L;

        @Override
        public void setupModule(SetupContext context) {
          // The mix-in puts @JsonIgnore on getSchema for every SpecificRecordBase subclass, so the
          // Avro schema never appears in the event JSON.
          context.setMixInAnnotations(SpecificRecordBase.class,
              AvroNoSchemaFieldMixIn.class);
        }
      };

  private static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  static {
    // With additivity off, audit lines do not reach parent or root appenders. Level INFO lets the
    // info calls in onEvent through.
    AUDIT_LOG.setAdditivity(false);
    AUDIT_LOG.setLevel(Level.INFO);
    OBJECT_MAPPER.registerModule(MODULE);
  }

  private String auditLogDir;
  private int auditLogMaxSizeInMb;

  @VisibleForTesting
  AuditRollingFileAppender appender = null;
  private final String pipelineName;
  private String auditFileNamePrefix;

  public EventSaveStage(String pipelineName) {
    this.pipelineName = pipelineName;
  }

  public static class AvroNoSchemaFieldMixIn {
    @JsonIgnore
    public Schema getSchema() { return null; }
  }

  @Override
  public synchronized void updateConfig(Properties props) {
    String auditLogDirectory = ClientProperties.AUDIT_LOG_DIR.get(props);
    String fileNamePrefix = ClientProperties.ROLE_NAME.get(props);
    int maxFileSize = ClientProperties.MAX_AUDIT_LOG_FILE_SIZE_MB.getInt(props);
    // StringUtils.equals treats two nulls as equal. The fields start as null and 0, so on a first
    // call where the properties give a null directory, a null role name and size 0, no appender is
    // created.
    if (StringUtils.equals(auditLogDirectory, auditLogDir) &&
        StringUtils.equals(fileNamePrefix, auditFileNamePrefix) &&
        maxFileSize == auditLogMaxSizeInMb) {
      // all config items are the same.
      return;
    }
    auditLogDir = auditLogDirectory;
    auditFileNamePrefix = fileNamePrefix;
    auditLogMaxSizeInMb = maxFileSize;
    // Closing first satisfies setupLogger's precondition that appender is null.
    closeExistingLogFile();
    setupLogger();
  }

  /**
   * This method takes no lock of its own; updateConfig calls it while holding the instance lock.
   */
  void closeExistingLogFile() {
    if (appender != null) {
      appender.close();
      appender = null;
    }
  }

  private synchronized void setupLogger() {
    Preconditions.checkState(appender == null, "Log4J Appender should be null");
    AuditRollingFileAppender rfa = new AuditRollingFileAppender(pipelineName,
        auditLogDir, auditFileNamePrefix, auditLogMaxSizeInMb);
    AUDIT_LOG.removeAllAppenders();
    AUDIT_LOG.addAppender(rfa);
    appender = rfa;
  }

  @Override
  public Object onEvent(Object event) {
    try {
      // The event is written synchronously on the calling thread.
      AUDIT_LOG.info(OBJECT_MAPPER.writeValueAsString(event));
    } catch (JsonProcessingException e) {
      // On a serialization failure only an error is logged, and the event is still passed on.
      LOG.error("Unable to get JSON for event " + event, e);
    }
    return event;
  }

  @Override
  public void onEventDropped() {
  }

  @VisibleForTesting
  static class AuditRollingFileAppender extends RollingFileAppender {
    private String currentFileName;
    private final String pipelineName;
    private final String auditLogDir;
    private final String auditFileNamePrefix;

    public AuditRollingFileAppender(String pipelineName, String auditLogDir,
        String auditFileNamePrefix, int auditLogMaxSizeInMb) {
      this.pipelineName = pipelineName;
      this.auditLogDir = auditLogDir;
      this.auditFileNamePrefix = auditFileNamePrefix;
      // For example, prefix "hdfs", pipeline "p1" and millis 1000 give "hdfs-p1-1000".
      currentFileName = getNewFileName();
      setFile(new File(auditLogDir, currentFileName).getAbsolutePath());
      // Only one backup index is needed; the rolled-over file is deleted in rollOver().
      setMaxBackupIndex(1);
      // A limit of 100 becomes "100MB".
      setMaxFileSize(auditLogMaxSizeInMb + "MB");
      // The "%m%n" layout writes only the message and a newline, one JSON object per line.
      setLayout(new PatternLayout("%m%n"));
      activateOptions();
    }

    private String getNewFileName() {
      Instant now = new Instant();
      return String.format("%s-%s-%d", auditFileNamePrefix, pipelineName, now.getMillis());
    }

    @VisibleForTesting
    String getCurrentFileName() {
      return currentFileName;
    }

    @Override
    public void rollOver() {
      currentFileName = getNewFileName();
      // Create the new log file before switching the appender to it.
      File logFile = new File(auditLogDir, currentFileName);
      String logFileName = logFile.getAbsolutePath();
      try {
        // The file must exist before super.rollOver renames it. If a file with that name already
        // exists, for example after two rollovers in the same millisecond, the method only logs
        // and continues.
        boolean created = logFile.createNewFile();
        if (!created) {
          LOG.info(String.format("Log file %s already exists.", logFileName));
        }
      } catch (IOException e) {
        LOG.error("Unable to create log file " + logFileName, e);
      }
      // setFile only changes the target name. super.rollOver then closes the current file, renames
      // the new empty file to name.1 and reopens name, so the finished log keeps its own
      // timestamped name.
      setFile(logFileName);
      super.rollOver();
      File renamedFile = new File(logFileName + ".1");
      // The ".1" file is that empty placeholder, and a failure to delete it is only logged.
      boolean deleted = renamedFile.delete();
      if (!deleted) {
        LOG.info("Unable to delete empty rolled over file: " +
            renamedFile.getAbsolutePath());
      }
    }
  }

}
