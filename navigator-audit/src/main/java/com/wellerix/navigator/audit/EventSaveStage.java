package com.wellerix.navigator.audit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.joda.time.Instant;

/**
 * This pipeline stage ensures that we save the Avro objects to an audit log configured
 * by properties.
 */
public class EventSaveStage implements AuditEventPipeline.PipelineStageProcessor {

  private static final Logger LOG = Logger.getLogger(EventSaveStage.class);

  private static final String AUDIT_LOGGER_NAME = "NavigatorAuditLogger";
  private static final Logger AUDIT_LOG = Logger.getLogger(AUDIT_LOGGER_NAME);

  static {
    // With additivity off, audit lines go only to this logger's own appender and never to parent
    // or root appenders. The INFO level lets onEvent's info calls through whatever the root level
    // is.
    AUDIT_LOG.setAdditivity(false);
    AUDIT_LOG.setLevel(Level.INFO);
  }

  /** Mix in class that disables serialization of the schema fields in Avro objects */
  public static class AvroNoSchemaFieldMixIn {
    @JsonIgnore
    public Schema getSchema() {
      return null;
    }
  }

  /** Jackson module that configures nav-plugins object serialization. */
  public static final Module MODULE = new SimpleModule("IgnoreAvroSchemaModule",
      new Version(1, 0, 0, null, "com.wellerix.enterprise", "plugins")) {

        private static final long serialVersionUID = 8191438208016128304L;

        // The mix-in hides getSchema on every Avro record, so the JSON carries only the data
        // fields.
        public void setupModule(SetupContext context) {
          // Ignore the schema data member in avro objects.
          context.setMixInAnnotations(SpecificRecordBase.class, AvroNoSchemaFieldMixIn.class);
        }
      };

  private static ObjectMapper OBJECT_MAPPER;

  static {
    // A single configured mapper is shared by all stages and threads.
    OBJECT_MAPPER = new ObjectMapper();
    OBJECT_MAPPER.registerModule(MODULE);
  }

  private String auditLogDir;
  private int auditLogMaxSizeInMb;
  @VisibleForTesting
  AuditRollingFileAppender appender = null;
  private String auditFileNamePrefix;
  private String pipelineName;

  public EventSaveStage(String pipelineName) {
    this.pipelineName = pipelineName;
  }

  /**
   * If the directory, the role-name prefix and the size limit are all unchanged, the open file is
   * kept. The new values are stored before the appender is rebuilt. A null directory leaves no
   * appender set up.
   */
  @Override
  public synchronized void updateConfig(Properties props) {
    // If the auditLogDir, auditFileNamePrefix or the max file size has changed, set up the
    // appender again.
    String auditLogDirectory = ClientProperties.AUDIT_LOG_DIR.get(props);
    String fileNamePrefix = ClientProperties.ROLE_NAME.get(props);
    int maxFileSize = ClientProperties.MAX_AUDIT_LOG_FILE_SIZE_MB.getInt(props);
    if (StringUtils.equals(auditLogDirectory, this.auditLogDir) &&
        StringUtils.equals(fileNamePrefix, this.auditFileNamePrefix) &&
        maxFileSize == this.auditLogMaxSizeInMb) {
      return;
    }
    this.auditLogDir = auditLogDirectory;
    this.auditFileNamePrefix = fileNamePrefix;
    this.auditLogMaxSizeInMb = maxFileSize;
    // This must run before setupLogger, whose precondition requires a null appender.
    closeExistingLogFile();
    if (auditLogDirectory != null) {
      setupLogger();
    }
  }

  /**
   * Closes the current audit log appender, if any, so that a new one can be set up for a
   * changed audit log location or size.
   */
  void closeExistingLogFile() {
    if (appender != null) {
      appender.close();
      appender = null;
    }
  }

  private synchronized void setupLogger() {
    Preconditions.checkState(appender == null, "Log4J Appender should be null");

    AuditRollingFileAppender rfa = new AuditRollingFileAppender(pipelineName, auditLogDir,
        auditFileNamePrefix, auditLogMaxSizeInMb);
    // AUDIT_LOG is static, so the appender set up last is the only one attached across all
    // EventSaveStage instances.
    AUDIT_LOG.removeAllAppenders();
    AUDIT_LOG.addAppender(rfa);
    appender = rfa;
  }

  @Override
  public Object onEvent(Object event) {
    try {
      // With the %m%n layout, each event becomes one JSON line. If serialization fails, the error
      // is logged and the event is still passed on.
      AUDIT_LOG.info(OBJECT_MAPPER.writeValueAsString(event));
    } catch (JsonProcessingException e) {
      LOG.error("Unable to get JSON for event " + event, e);
    }
    return event;
  }

  @Override
  public void onEventDropped() {

  }

  /**
   * A Log4J appender based on the Log4J RollingFileAppender. On rollover it does not rename
   * the current log file; instead it switches to a freshly named file (prefix, pipeline name
   * and timestamp), so earlier audit logs are kept under their own names. Only 1 backup
   * index is used, and the empty backup left by the parent rollover is removed.
   */
  @VisibleForTesting
  static class AuditRollingFileAppender extends RollingFileAppender {
    private String currentFileName;
    private final String pipelineName;
    private final String auditLogDir;
    private final String auditFileNamePrefix;

    /**
     * activateOptions opens the file, so it must follow setFile and the other setters. The default
     * size of 100 becomes the limit "100MB".
     */
    public AuditRollingFileAppender(String pipelineName, String auditLogDir,
                                    String auditFileNamePrefix, int auditLogMaxSizeInMb) {
      super();
      this.pipelineName = pipelineName;
      this.auditLogDir = auditLogDir;
      this.auditFileNamePrefix = auditFileNamePrefix;

      currentFileName = getNewFileName();
      setFile(new File(auditLogDir, currentFileName).getAbsolutePath());
      setMaxBackupIndex(1);
      setMaxFileSize(auditLogMaxSizeInMb + "MB");
      setLayout(new PatternLayout("%m%n"));
      activateOptions();
    }

    private String getNewFileName() {
      Instant now = new Instant();
      // For example, prefix "rs1" and pipeline "p" give "rs1-p-<millis>". A null prefix is
      // formatted as "null".
      return String.format("%s-%s-%d", auditFileNamePrefix, pipelineName, now.getMillis());
    }

    @VisibleForTesting
    String getCurrentFileName() {
      return currentFileName;
    }

    @Override
    public void rollOver() {
      // Two rollovers in the same millisecond reuse a name. createNewFile then returns false and
      // the case is only logged.
      currentFileName = getNewFileName();
      // To prevent name collisions among the multiple pipelines, we create a unique name for
      // each pipeline and use a timestamp to ensure that audit log file names are unique.
      File logFile = new File(auditLogDir, currentFileName);
      String logFileName = logFile.getAbsolutePath();
      try {
        boolean created = logFile.createNewFile();
        if (!created) {
          LOG.info(String.format("Log file %s already exists.", logFileName));
        }
      } catch (IOException e) {
        LOG.error("Unable to create log file " + logFileName, e);
        // Keep going; the appender still switches to the new file name below.
      }
      // setFile only records the name here. super.rollOver closes the old writer, leaving the
      // previous file under its own name, then renames the new empty file to .1 and reopens the
      // name.
      setFile(logFileName);
      super.rollOver();

      // The parent rollover renames the freshly created, empty file to <filename>.1;
      // remove that empty backup.
      File renamedFile = new File(logFileName + ".1");
      boolean deleted = renamedFile.delete();
      if (!deleted) {
        LOG.info("Unable to delete empty rolled over file: " + renamedFile.getAbsolutePath());
      }
    }
  }
}
