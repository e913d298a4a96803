package com.wellerix.nav.logger;

import org.joda.time.Instant;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * This log4j appender rolls over at every rollOver event, but deletes just the
 * empty rolled over file. Used to log audit events.
 */
public class RollingFileWithoutDeleteAppender extends RollingFileAppender {

  private String currentFileName;

  private String auditLogDir;
  private String auditFileNamePrefix;

  private static final Logger LOG =
      Logger.getLogger(RollingFileWithoutDeleteAppender.class);

  public RollingFileWithoutDeleteAppender() {
    // Start with this set to 1, so the immediate rolled over file hangs around.
    setMaxBackupIndex(1);
    setLayout(new PatternLayout("%m%n"));
  }

  private String getNewFileName() {
    Instant now = new Instant();
    // Names are prefix-millis, for example "audit-1577934245000". Two rolls in the same
    // millisecond get the same name.
    return String.format("%s-%d", auditFileNamePrefix, now.getMillis());
  }

  public void setAuditLogDir(String auditLogDir) {
    this.auditLogDir = auditLogDir;
    // makes sure we have a valid filename at all times, even if it's just an
    // empty one.
    super.setFile(getFullNewFilePath());
  }

  public void setAuditFileNamePrefix(String auditFileNamePrefix) {
    this.auditFileNamePrefix = auditFileNamePrefix;
    // makes sure we have a valid filename at all times, even if it's just an
    // empty one.
    super.setFile(getFullNewFilePath());
  }

  @VisibleForTesting
  String getCurrentFileName() {
    return this.currentFileName;
  }

  String getFullNewFilePath() {
    if (auditFileNamePrefix != null && auditLogDir != null) {
      return new File(auditLogDir, getNewFileName()).getAbsolutePath();
    }
    // Empty until both the directory and the prefix are set.
    return "";
  }

  @Override
  public void rollOver() {
    currentFileName = getNewFileName();
    File logFile = new File(auditLogDir, currentFileName);
    String logFileName = logFile.getAbsolutePath();

    // Eagerly create the new file with its unique name.
    try {
      boolean created = logFile.createNewFile();
      if (!created) {
        LOG.info(String.format("Log file %s already exists.", logFileName));
      }
    } catch (IOException e) {
      LOG.error("Unable to create log file " + logFileName, e);
    }

    // Set the new file before asking it to roll over.
    this.setFile(logFileName);
    super.rollOver();

    // Delete the empty rolled over file.
    File renamedFile = new File(logFileName + ".1");
    // The ".1" file is the empty file just created, so deleting it loses no events.
    boolean deleted = renamedFile.delete();
    if (!deleted) {
      LOG.debug("Unable to delete empty rolled over file: "
          + renamedFile.getAbsolutePath());
    }
  }
}
