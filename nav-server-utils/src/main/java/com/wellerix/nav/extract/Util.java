/*
 * Picks a CdhContext, parses extractor run ids of the form "<sourceId>##<iteration>", and renames
 * the current thread for extraction work. If the options name a test context class, that class is
 * built by reflection; otherwise the current context is returned. Renaming keeps the bracketed
 * executor prefix already at the start of the thread name and appends the service identity
 * "cluster::service" and an optional task name. A thread without that prefix is not renamed, and
 * the failure is only logged through THROTTLING_LOGGER.
 */
package com.wellerix.nav.extract;

import com.wellerix.api.model.ApiService;
import com.wellerix.cmf.cdhclient.CdhContext;
import com.wellerix.cmf.cdhclient.util.ThrottlingLogger;
import com.wellerix.nav.server.NavOptions;
import org.joda.time.Duration;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.lang.reflect.Constructor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cxf.common.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {

  private static final Logger LOG = LoggerFactory.getLogger(Util.class);

  private static final ThrottlingLogger THROTTLING_LOGGER =
      new ThrottlingLogger(LOG, Duration.standardMinutes(10));

  public static final String EXTRACTOR_EXECUTOR_THREAD_NAME_FORMAT =
      "[ExtractorServiceExecutor-%d]";

  /**
   * Anchored at the start, so group 1 is just the prefix, e.g. "[ExtractorServiceExecutor-3]" out
   * of "[ExtractorServiceExecutor-3] c1::hdfs - scan". Because of this, renaming the same thread
   * again replaces the old suffix instead of adding to it.
   */
  @VisibleForTesting
  static final Pattern THREAD_NAME_PATTERN =
      Pattern.compile("(^\\[ExtractorServiceExecutor-\\d+\\])");

  public static final String BACKGROUND_TASK_THREAD_NAME_FORMAT =
      "[BackgroundTaskExecutor-%d]";

  public static CdhContext getCdhContext(NavOptions options) {
    String testCdhContextClass = options.getTestCdhContextClass();
    // The named class needs a public constructor that takes NavOptions. Any failure while loading
    // or building it is logged and rethrown as a RuntimeException.
    if (testCdhContextClass != null) {
      try {
        Class<?> cdhContextClass = Class.forName(testCdhContextClass);
        Constructor<?> ctor = cdhContextClass.getConstructor(NavOptions.class);
        return (CdhContext) ctor.newInstance(options);
      } catch (Exception e) {
        LOG.error("Unable to create instance for Class " + testCdhContextClass,
            e);
        throw new RuntimeException(e);
      }
    }
    return CdhContext.getCurrentContext();
  }

  /**
   * Extracts the iteration Id from an extractor run id. The iteration ID is
   * kept as the part after the "##" separator.
   *
   * @return Long ID which represents the iteration for which the attempt is
   *         made.
   */
  public static Long getExtractorRunIteration(String extractorRunId) {
    // E.g. "12##34" gives 34. An id without "##" throws ArrayIndexOutOfBoundsException, and a
    // non-numeric part throws NumberFormatException.
    return Long.parseLong(extractorRunId.split("##")[1]);
  }

  public static Long getSourceIdFromExtractorRunId(String extractorRunId) {
    // E.g. "12##34" gives 12.
    return Long.parseLong(extractorRunId.split("##")[0]);
  }

  /**
   * Generate the full name of this ApiService. The full name should be the
   * following format: "clusterName::serviceName"
   */
  public static String getServiceIdentity(final ApiService service) {
    return String.format("%s::%s", service.getClusterRef().getClusterName(),
        service.getName());
  }

  public static void updateExtractionThreadName(String service) {
    updateExtractionThreadName(service, null);
  }

  public static void updateExtractionThreadName(final ApiService service,
      String taskName) {
    updateExtractionThreadName(getServiceIdentity(service), taskName);
  }

  /**
   * E.g. thread "[ExtractorServiceExecutor-3] old" with identity "c1::hdfs" and task "scan"
   * becomes "[ExtractorServiceExecutor-3] c1::hdfs - scan". A null or empty task adds no suffix.
   */
  public static void updateExtractionThreadName(String identityName,
      String taskName) {
    try {
      String threadName = getExtractorThreadName(identityName);
      if (!StringUtils.isEmpty(taskName)) {
        threadName = threadName + " - " + taskName;
      }
      Thread.currentThread().setName(threadName);
    } catch (Exception e) {
      // If we could not update the extractor instance name, we just don't
      // update it.
      THROTTLING_LOGGER.info("Unable to update extractor thread name for {} - {}",
          identityName, taskName);
    }
  }

  private static String getExtractorThreadName(String serviceIdentity) {
    // Obtain current base of the extractor thread name.
    return getExtractorThreadNameBase() + " " + serviceIdentity;
  }

  private static String getExtractorThreadNameBase() {
    String fullName = Thread.currentThread().getName();
    Matcher matcher = THREAD_NAME_PATTERN.matcher(fullName);
    // Throws IllegalArgumentException when the name lacks the prefix. The catch in
    // updateExtractionThreadName turns this into a log line, and the thread name stays unchanged.
    Preconditions.checkArgument(matcher.find(),
        String.format("Extractor executor thread %s has invalid name format",
            fullName));
    return matcher.group(1);
  }
}
