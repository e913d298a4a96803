package com.wellerix.navigator.audit;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

public class AuditEventBaseTest {
  static final String TEST_AUDIT_ROLE = "AuditEventBaseTestRole";

  public File confFile;
  File auditLogDir;

  public AuditEventBaseTest() {}

  @Before
  public void setupConfig() throws IOException {
    // Even if 2 tests create the same audit dir + role name, it's fine.
    // We use dynamic conf's purely to trigger config changes in the pipeline.
    confFile = File.createTempFile("navigator_pipeline", "props");
    // The file starts 100 s in the past and each writeConf adds 1 s. That gives about 100 writes
    // whose mtime changes while still not being in the future.
    confFile.setLastModified(System.currentTimeMillis() - 100000L);
    confFile.deleteOnExit();
    auditLogDir = Files.createTempDir();
    auditLogDir.deleteOnExit();
    writeConf(ClientProperties.AUDIT_LOG_DIR.getName(), auditLogDir.getAbsolutePath(),
      ClientProperties.ROLE_NAME.getName(), TEST_AUDIT_ROLE);
  }

  @After
  public void cleanupSavedAuditLogs() throws IOException {
    // Stop the shared metrics writer so it does not outlive this test's audit dir.
    AuditCounters.getInstance().stopMetricsWriter();
    confFile.delete();
    FileUtils.deleteDirectory(auditLogDir);
  }

  void writeConf(String... props) throws IOException {
    // Arguments are key, value pairs, so an odd count is rejected.
    Preconditions.checkArgument(props.length % 2 == 0, "Invalid arg count.");
    Properties p = new Properties();
    for (int i = 0; i < props.length; i += 2) {
      p.setProperty(props[i], props[i + 1]);
    }

    // Ensure that the next modification time for this file has changed,
    // regardless of how fast the test is running and what filesystem is used.
    long lastModified = confFile.lastModified();
    // Opened in append mode, so earlier writes stay in the file. When loaded, later entries for
    // the same key override earlier ones.
    Writer wout = new OutputStreamWriter(new FileOutputStream(confFile, true), "UTF-8");
    try {
      p.store(wout, "");
    } finally {
      wout.close();
    }
    confFile.setLastModified(lastModified + 1000L);
  }
}
