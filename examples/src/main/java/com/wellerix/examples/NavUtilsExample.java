/*
 * Calls a series of Navigator server utilities one after another and prints what each returns. It
 * covers the run-id and service-identity helpers and the extraction thread name, a throttled
 * logger, and custom-property validation against a registry. It also covers an audit appender that
 * rolls to a new file, a scheduled task whose poll period comes from NavOptions, and an executor
 * factory taken from a Spring context. The log4j setup at the start applies to every later step,
 * and one NavOptions over one BaseConfiguration serves both the scheduled task and the Spring
 * context.
 */
package com.wellerix.examples;

import com.wellerix.api.model.ApiClusterRef;
import com.wellerix.api.model.ApiService;
import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.wellerix.nav.core.model.custom.CustomProperty;
import com.wellerix.nav.core.model.custom.CustomPropertyType;
import com.wellerix.nav.custom.CustomPropertyValidator;
import com.wellerix.nav.extract.Util;
import com.wellerix.nav.logger.RollingFileWithoutDeleteAppender;
import com.wellerix.nav.persist.CustomPropertyRegistry;
import com.wellerix.nav.scheduler.AbstractScheduledTask;
import com.wellerix.nav.server.NavOptions;
import com.wellerix.nav.utils.CdhExecutorFactory;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.joda.time.Duration;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Navigator server utilities: what each library call returns. */
public class NavUtilsExample {
  public static void main(String[] args) throws Exception {
    Logger.getRootLogger().setLevel(Level.WARN);
    // Log lines print as the message behind a fixed prefix; the root stays at WARN while the
    // example logger is raised to INFO, so that the throttled logger's info calls can show.
    Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout("  log: %m%n")));
    Logger.getLogger("example").setLevel(Level.INFO);

    ApiService hdfs = new ApiService("hdfs1", new ApiClusterRef("cluster1"));
    // As UtilTest expects, the run id 12##3 gives source 12 and iteration 3, and the service
    // identity below is cluster1::hdfs1.
    System.out.println("run id 12##3:     source " + Util.getSourceIdFromExtractorRunId("12##3")
        + ", iteration " + Util.getExtractorRunIteration("12##3"));
    System.out.println("service identity: " + Util.getServiceIdentity(hdfs));
    // The thread gets the extractor executor name first; UtilTest shows such a name being
    // rewritten to the executor prefix followed by the service identity and the label, here
    // cluster1::hdfs1 - audit.
    Thread.currentThread().setName(String.format(Util.EXTRACTOR_EXECUTOR_THREAD_NAME_FORMAT, 1));
    Util.updateExtractionThreadName(hdfs, "audit");
    System.out.println("thread renamed:   " + Thread.currentThread().getName());

    System.out.println("throttled logger, 3 calls within 10 minutes:");
    ThrottlingLogger throttled = new ThrottlingLogger(LoggerFactory.getLogger("example"),
        Duration.standardMinutes(10));
    // ThrottlingLoggerTest shows a repeated message being skipped within the window, so only the
    // first of these three calls is expected to print.
    for (int i = 0; i < 3; i++) {
      throttled.info("Solr is not reachable");
    }

    CustomPropertyRegistry registry = new CustomPropertyRegistry();
    CustomProperty regionProperty = new CustomProperty();
    regionProperty.setNamespace("sales");
    regionProperty.setName("region");
    regionProperty.setPropertyType(CustomPropertyType.ENUM);
    regionProperty.setEnumValues(ImmutableSet.of("emea", "apac"));
    // The property is filed under the class key hdfs.File and the key sales.region; the values map
    // below follows the same shape, with the namespace sales outside and the name region inside.
    registry.register("hdfs", "File", regionProperty);
    CustomPropertyValidator validator = new CustomPropertyValidator(registry);
    // emea is in the enum set and passes; mars is not, and is expected to fail with
    // IllegalArgumentException, whose message is printed.
    for (String region : new String[] {"emea", "mars"}) {
      Map<String, Object> ns = new HashMap<>();
      ns.put("region", region);
      Map<String, Map<String, Object>> values = new HashMap<>();
      values.put("sales", ns);
      try {
        validator.validate("hdfs", "File", values);
        System.out.println("sales.region=" + region + ": valid");
      } catch (IllegalArgumentException e) {
        System.out.println("sales.region=" + region + ": refused, " + e.getMessage());
      }
    }

    File dir = Files.createTempDirectory("nav-audit").toFile();
    RollingFileWithoutDeleteAppender appender = new RollingFileWithoutDeleteAppender();
    appender.setAuditLogDir(dir.getPath());
    appender.setAuditFileNamePrefix("nav-audit");
    // The setters only record options; activateOptions, the log4j step that applies them, has to
    // come after them and before the first event.
    appender.activateOptions();
    Logger audit = Logger.getLogger("audit");
    audit.setAdditivity(false);
    audit.addAppender(appender);
    // The events are logged at WARN because the audit logger has no level of its own and inherits
    // the root's WARN, which would drop info calls; with additivity off, they stay off the
    // console.
    audit.warn("{\"op\":\"create\"}");
    // As in the appender's own test, a short pause comes before the roll-over, and after sorting
    // by name the older file is listed first.
    Thread.sleep(5);
    appender.rollOver();
    audit.warn("{\"op\":\"delete\"}");
    File[] files = dir.listFiles();
    Arrays.sort(files);
    for (File f : files) {
      System.out.println("audit file " + f.getName() + ": "
          + new String(Files.readAllBytes(f.toPath()), "UTF-8").trim());
    }

    final BaseConfiguration conf = new BaseConfiguration();
    NavOptions options = new NavOptions(conf);
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    final CountDownLatch scheduled = new CountDownLatch(1);
    // NavOptions builds its key as nav.task.<name>.poll_period_secs, so the key written in run is
    // the one getTaskPollPeriodSecs reads for the task named purge. NavOptions reads the
    // configuration on every call, so a lookup after that write returns 1 instead of a default.
    new AbstractScheduledTask(executor, "purge", 3600, options) {
      @Override
      protected Runnable getTask() {
        return new Runnable() {
          @Override
          public void run() {
            System.out.println("scheduled task ran, poll period " + getTaskPollPeriod() + "s");
            // The task blocks until main counts the latch down and ignores interrupts while it
            // waits.
            Uninterruptibles.awaitUninterruptibly(scheduled);
            conf.setProperty("nav.task.purge.poll_period_secs", 1);
          }
        };
      }
    }.schedule();
    scheduled.countDown();
    // The pause gives the task time to run before shutdownNow stops the executor.
    Thread.sleep(1500);
    executor.shutdownNow();

    AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
    // The NavOptions built above is offered as a bean through a supplier; refresh must run before
    // getBean.
    ctx.registerBean(NavOptions.class, () -> options);
    ctx.register(CdhExecutorFactory.class);
    ctx.refresh();
    CdhExecutorFactory factory = ctx.getBean(CdhExecutorFactory.class);
    // A version that the factory refuses raises IllegalArgumentException and is printed as
    // refused; with an empty configuration, the NavOptions lib path getters return their defaults
    // lib/cdh5, lib/cdh6 and lib/cdh7.
    for (String version : new String[] {"5.16.2", "6.3.4", "7.1.7", "4.7.1"}) {
      try {
        System.out.println("CDH " + version + " executor: " + factory.createExecutor(version,
            new BaseConfiguration(), "nav@EXAMPLE.COM", new byte[0], 2).getLibPath());
      } catch (IllegalArgumentException e) {
        System.out.println("CDH " + version + " executor: refused, " + e.getMessage());
      }
    }
    ctx.close();
  }
}
