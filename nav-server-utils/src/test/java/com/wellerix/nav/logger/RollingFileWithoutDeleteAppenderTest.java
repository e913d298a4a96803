/*
 * Checks that the audit appender, configured from a log4j properties resource, starts a new file
 * on roll-over and leaves the old one in place, with each file holding only its own events.
 */
package com.wellerix.nav.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RollingFileWithoutDeleteAppenderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void rollOverStartsANewFileAndKeepsTheOldOne() throws Exception {
    // Set before configure, since log4j reads the resource at that call.
    System.setProperty("audit.dir", tmp.getRoot().getPath());
    PropertyConfigurator.configure(getClass().getResource("/audit-log4j.properties"));
    Logger audit = Logger.getLogger("audit");
    audit.info("first");
    // A pause comes before the roll-over; after sorting by name, the first file must hold the
    // first event.
    Thread.sleep(5);
    ((RollingFileWithoutDeleteAppender) audit.getAppender("AUDIT")).rollOver();
    audit.info("second");

    File[] files = tmp.getRoot().listFiles();
    Arrays.sort(files);
    assertEquals(2, files.length);
    for (File f : files) {
      // Names are the nav-audit prefix followed by digits only.
      assertTrue(f.getName(), f.getName().matches("nav-audit-\\d+"));
    }
    assertEquals("first\n", Files.toString(files[0], Charsets.UTF_8));
    assertEquals("second\n", Files.toString(files[1], Charsets.UTF_8));
  }
}
