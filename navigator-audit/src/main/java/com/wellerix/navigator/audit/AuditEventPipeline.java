/*
 * Runs each fed object through a fixed array of stage processors in order, each stage's return
 * value becoming the next stage's input, and counts the events that pass every stage.
 * Configuration is read from a properties file in the constructor and then re-read every five
 * seconds by a daemon thread whenever the file's modification time moves forward or the file
 * disappears. Each reload resets the role type, fail policy, masking pattern and counter settings,
 * and hands the properties to every stage. A stage that throws has its event dropped and, under
 * the SHUTDOWN policy, causes a single call to the shutdown hook.
 */
package com.wellerix.navigator.audit;

import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes whatever input objects are passed in to its feedEvent() method, does something with them.
 * Reloads itself from config when its config file changes.
 */
public class AuditEventPipeline {

  @VisibleForTesting
  static final String CONF_FILE_NAME = "navigator.client.properties";

  @VisibleForTesting
  static final String CONF_DIR_PROP = "navigator.config.dir";

  private static final Logger LOG = LoggerFactory.getLogger(AuditEventPipeline.class);
  private static final long DEFAULT_TIMEOUT = 5000;

  private final File configFile;

  @VisibleForTesting
  final Thread configFileUpdateChecker;

  private final PipelineStageProcessor[] pipelineStages;
  private EventFailPolicy failPolicy;

  /**
   * Use an atomic boolean flag since we will get feedEvents from multiple threads.  We only ever
   * want 1 thread at the end of this eventPipeline's lifetime to shutdown the entire server.
   */
  private final AtomicBoolean shutdownFlag;
  private final ShutdownHook shutdownHook;

  private String roleType;
  private Pattern maskingPattern;

  @VisibleForTesting
  long configLastModified;

  private Properties configProperties;

  /**
   * The stage array is copied, so later changes to the caller's array do not alter the pipeline;
   * loadConfig runs before the checker thread starts, so the settings exist once the constructor
   * returns.
   */
  public AuditEventPipeline(File confFile, PipelineStageProcessor[] pipeline, ShutdownHook shutdownHook) {
   this.configFile = confFile;
   this.pipelineStages = Arrays.copyOf(pipeline, pipeline.length);
   // Starting at -1 makes the first loadConfig always read, because even a missing file reports a
   // modification time of 0, which is greater than -1.
   this.configLastModified = -1;

   this.shutdownFlag = new AtomicBoolean();
   this.shutdownHook = shutdownHook;

   loadConfig();

    Runnable confFileChecker = new Runnable() {
      @Override
      public void run() {
        checkConfigUpdate();
      }
    };

    configFileUpdateChecker = new Thread(confFileChecker, AuditEventPipeline.class.getName());
    // A daemon thread, so this endless reload loop does not keep the JVM alive.
    configFileUpdateChecker.setDaemon(true);
    configFileUpdateChecker.start();
  }

  private void checkConfigUpdate() {
    // A reload error is logged and the loop goes on; an interrupt only cuts the current
    // five-second sleep short.
    while (true) {
      try {
        loadConfig();
      } catch (RuntimeException e) {
        LOG.warn("Error loading config file.", e);
      }
      try {
        Thread.sleep(DEFAULT_TIMEOUT);
      } catch (InterruptedException e) {
        Thread.interrupted();
      }
    }
  }

  /**
   * Pushes attempt to grab logging info out through this eventPipeline, reports a  warning if it blew
   * up.
   */
  public void feedEvent(Object event) {
    for (PipelineStageProcessor p : pipelineStages) {
      try {
        event = p.onEvent(event);
      } catch (Exception e) {
        AuditCounters.getInstance().incrementPipelineExceptions();
        LOG.warn("Exception in pipeline processor.", e);
        event = null;
        // DROP only logs; SHUTDOWN calls shutdown(), which invokes the hook at most once for the
        // pipeline's lifetime.
        switch (failPolicy) {
          case DROP:
            LOG.info("Dropping events");
            break;
          case SHUTDOWN:
            shutdown();
            break;
        }
      }

      // Only the stage that returned null or threw gets onEventDropped, later stages never see the
      // event, and incrementAuditEvents is reached only when every stage returned non-null.
      if (event == null) {
        p.onEventDropped();
        return;
      }
    }

    AuditCounters.getInstance().incrementAuditEvents();
  }

  private void loadConfig() {
    // Reloads when the file is newer than the last load, or when a file loaded before (time above
    // 0) is gone; after a deletion the empty properties are applied and configLastModified becomes
    // 0, so the deletion is handled once rather than on every poll.
    if (configFile.lastModified() > configLastModified ||
        (configLastModified > 0 && !configFile.isFile())) {
      Properties props = new Properties();
      Reader in = null;
      try {
        in = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
        props.load(in);
      } catch (FileNotFoundException fnfe) {
        // This would happen if the configFile was deleted. ignore.
      } catch (IOException ioe) {
        LOG.warn("Error loading config file.", ioe);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ioe) {
            LOG.warn("Error closing config file.", ioe);
          }
        }
      }
      // Properties from a missing or unreadable file stay empty and are still applied.
      this.configProperties = props;
      this.roleType = ClientProperties.ROLE_TYPE.get(props);
      String policy = ClientProperties.EVENT_FAIL_POLICY.get(props);
      try {
        // valueOf throws IllegalArgumentException for an unknown name, which falls back to DROP.
        failPolicy = EventFailPolicy.valueOf(policy);
      } catch (IllegalArgumentException iae) {
        LOG.warn("Invalid fail policy in config (" + policy + "), using default.");
        failPolicy = EventFailPolicy.DROP;
      }
      maskingPattern = Pattern.compile(props.getProperty(
          "navigator.pii.masking.regex",
          "(4[0-9]{12}(?:[0-9]{3})?)|(5[1-5][0-9]{14})|(3[47][0-9]{13})|(3(?:0[0-5]|[68][0-9])[0-9]{11})|(6(?:011|5[0-9]{2})[0-9]{12})|((?:2131|1800|35\\d{3})\\d{11})"));

      String auditDir = ClientProperties.AUDIT_LOG_DIR.get(props);
      long metricsWriteInterval = ClientProperties.METRICS_WRITE_INTERVAL.getInt(props);
      AuditCounters.getInstance().initFromConfig(auditDir, metricsWriteInterval);
      // A stage that fails to reconfigure is counted and logged, and the remaining stages still
      // get the new properties.
      for (PipelineStageProcessor p : pipelineStages) {
        try {
          p.updateConfig(props);
        } catch (Exception e) {
          AuditCounters.getInstance().incrementPipelineExceptions();
          LOG.warn("Error update pipeline processor config.", e);
        }
      }

      // Recorded only after every update, so a runtime exception earlier in the reload leaves the
      // old time and the next poll retries.
      configLastModified = configFile.lastModified();
    }
  }

  private void shutdown() {
    // compareAndSet lets exactly one caller, across threads and repeated failures, reach the hook.
    if (!shutdownFlag.compareAndSet(false, true)) {
      return;
    }
    LOG.error("Requesting process shutdown as per fail policy.");
    shutdownHook.shutdown(roleType);
  }

  public File getConfigFile() {
    return configFile;
  }

  public Properties getConfigProperties() {
    return configProperties;
  }

  public Pattern getMaskingPattern() {
    return maskingPattern;
  }

  /**
   * True only when the loaded properties yield a role type.
   */
  public boolean isAuditEnabled() {
    return roleType != null;
  }

  public interface PipelineStageProcessor {

    /**
     * Adjust the fields in this Object how you want, return the adjusted
     * Object.
     */
    Object onEvent(Object event);

    /** Called when a previous stage drops the event. */
    void onEventDropped();

    /** Update configuration of pipeline processor with the contents of the properties object. */
    void updateConfig(Properties props);
  }

  public interface ShutdownHook {
    public void shutdown(String roleType);
  }

}
