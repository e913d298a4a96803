/*
 * Exercises EventSaveStage, which writes each event it receives to a rolling log file under the
 * audit directory that the base class configures. Setup loads that config file into Properties and
 * hands it to a new stage, whose updateConfig builds the appender; teardown closes that appender.
 * The tests check that an event is stored as JSON and that small size limits cause rollover
 * without losing files. They also check that a new role name yields a new appender and file, and
 * that Hive events with and without a usage type are accepted.
 */
package com.wellerix.navigator.audit;

import com.wellerix.navigator.ipc.AvroHiveAuditEvent;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.RollingFileAppender;
import org.joda.time.Instant;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EventSaveStageTest extends AuditEventBaseTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private EventSaveStage stage;

  @Before
  public void setupEventStage() throws FileNotFoundException, IOException {
    Properties props = new Properties();
    try (FileReader in = new FileReader(confFile)) {
      props.load(in);
    }
    stage = new EventSaveStage("TestPipeline");
    stage.updateConfig(props);
  }

  @After
  public void closeEventStage() {
    stage.appender.close();
  }

  private File[] getAllAuditLogs() {
    return auditLogDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // Log files are expected to be named with the role name as prefix, so this picks out the
        // files written by the stage.
        return name.startsWith(TEST_AUDIT_ROLE);
      }
    });
  }

  /**
   * Issues the given event for the given number of times.
   */
  private void sendEvents(Object event, int count) throws InterruptedException {
    while (count-- > 0) {
      stage.onEvent(event);
      Thread.sleep(5L); // Let other threads run
    }
  }

  @Test
  public void testAuditEventLogged() throws IOException {
    String event = "This is a test event";
    stage.onEvent(event);
    File auditFile = new File(auditLogDir, stage.appender.getCurrentFileName());
    Assert.assertTrue(auditFile.exists());
    // Reading the file back with Jackson as a String shows that the event is written as a JSON
    // string.
    Assert.assertEquals(event, MAPPER.readValue(auditFile, String.class));
  }

  @Test
  public void testRollover() throws InterruptedException {
    String event = "This is a test event";
    // A limit one byte below the event length means every write passes the limit, so six events
    // should leave at least six files.
    stage.appender.setMaxFileSize(String.valueOf(event.length() - 1));
    sendEvents(event, 6);
    File[] auditLogs = getAllAuditLogs();
    Assert.assertTrue(Joiner.on("\n").join(auditLogs), auditLogs.length >= 6);
  }

  @Test
  public void testRolloverDoesntDeleteLogs() throws InterruptedException {
    String event = "This is a test event";
    stage.appender.setMaxFileSize(String.valueOf(event.length()));
    // With backup index 1, a plain log4j rolling appender keeps only one backup; the test expects
    // all files to survive anyway.
    stage.appender.setMaxBackupIndex(1);

    sendEvents(event, 6);
    Assert.assertTrue(getAllAuditLogs().length >= 6);
  }

  @Test
  public void testUpgradeConfig() {
    RollingFileAppender appender = stage.appender;
    Properties props = new Properties();
    props.put(ClientProperties.AUDIT_LOG_DIR.getName(), auditLogDir.getAbsolutePath());
    props.put(ClientProperties.ROLE_NAME.getName(), "EventSaveStageTestRole-New");
    stage.updateConfig(props);
    // Changing the role name must replace the appender and point it at a different file.
    Assert.assertNotSame(appender, stage.appender);
    Assert.assertFalse(Objects.equal(appender.getFile(), stage.appender.getFile()));
  }

  @Test
  public void testHiveEventSaveWithDefaultObjectUsageType() {
    AvroHiveAuditEvent.Builder eventBuilder = AvroHiveAuditEvent.newBuilder().
        setServiceName("HIVE1").
        setUsername("hiveuser").
        setImpersonator("hue").
        setIpAddress("1.2.3.4").
        setDatabaseName("test_db").
        setTableName("test_table").
        setResourcePath("/hive/warehouse/test").
        setObjectType("TABLE").
        setOperation("SELECT").
        setOperationText("select * from test_table").
        setAllowed(true).
        setEventTime(new Instant().getMillis());
    // There is no assertion: the test passes as long as onEvent does not throw for an event
    // without a usage type.
    stage.onEvent(eventBuilder.build());
  }

  @Test
  public void testHiveEventSaveWithUsageType() {
    AvroHiveAuditEvent.Builder eventBuilder = AvroHiveAuditEvent.newBuilder().
        setServiceName("HIVE1").
        setUsername("hiveuser").
        setImpersonator("hue").
        setIpAddress("1.2.3.4").
        setDatabaseName("test_db").
        setTableName("test_table").
        setResourcePath("/hive/warehouse/test").
        setObjectType("TABLE").
        setOperation("SELECT").
        setOperationText("select * from test_table").
        setAllowed(true).
        setEventTime(new Instant().getMillis()).
        setUsageType("TARGET");
    stage.onEvent(eventBuilder.build());
  }
}
