/*
 * Checks that the throttling logger prints a message once per ten-minute window and, the next time
 * it prints it, puts the number of skipped calls in front. The clock is replaced by a field that
 * the test moves forward.
 */
package com.wellerix.cmf.cdhclient.util;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.joda.time.Duration;
import org.joda.time.Instant;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ThrottlingLoggerTest {

  private Instant now = new Instant(0);

  @Test
  public void repeatedMessageIsSkippedThenLoggedWithItsSkipCount() {
    StringWriter out = new StringWriter();
    org.apache.log4j.Logger.getLogger("throttled").addAppender(
        new WriterAppender(new PatternLayout("%m|"), out));
    ThrottlingLogger logger = new ThrottlingLogger(
        LoggerFactory.getLogger("throttled"), Duration.standardMinutes(10)) {
      @Override
      Instant getCurrentTime() {
        return now;
      }
    };
    logger.info("disk {} full", "a");
    now = now.plus(Duration.standardMinutes(5));
    logger.info("disk {} full", "b");
    // The window is kept per message format, not per level: the warn is skipped like the info,
    // while the different message "other" prints.
    logger.warn("disk {} full", "c");
    logger.error("other");
    now = now.plus(Duration.standardMinutes(6));
    // Eleven minutes after the first print the window has passed, so d prints with the two skips
    // counted; since this is only six minutes after the last skip, the window runs from the last
    // print.
    logger.info("disk {} full", "d");
    assertEquals("disk a full|other|(2 skipped) disk d full|", out.toString());
  }
}
