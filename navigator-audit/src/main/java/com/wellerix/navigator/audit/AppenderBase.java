package com.wellerix.navigator.audit;

import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Base class for Navigator Log4j appenders; encapsulates processing pipeline creation, to
 * simplify implementing appenders.
 */
public abstract class AppenderBase extends AppenderSkeleton {

  /** File with configuration for the event processor. */
  protected File configFile;

  /** Pipeline processor, which handles dispatching and management of audit events. */
  private volatile AuditEventPipeline pipeline;

  /**
   * Sets the configuration file for the appender.
   *
   * @param configPath Path to configuration file.
   */
  public void setConfigPath(String configPath) {
    this.configFile = new File(configPath);
  }

  /**
   * Instantiate an event processor pipeline for this appender.
   *
   * @return AuditEventProcessor for this appender.
   */
  protected abstract AuditEventPipeline createProcessingPipeline();
  
  /**
   * Events with a null message are dropped. The pipeline is built on the first accepted event, and
   * only once a config path has been set; until then every event is discarded.
   */
  protected void append(LoggingEvent event) {
    if (event == null || event.getMessage() == null) {
      return;
    }
    if (pipeline == null) {
      if (configFile == null) {
        return;
      }
      // Double-checked locking: the volatile field makes the built pipeline visible to all
      // threads, and the lock ensures createProcessingPipeline runs only once.
      synchronized(this) {
        if (pipeline == null) {
          pipeline = createProcessingPipeline();
        }
      }
    }
    pipeline.feedEvent(event);
  }

  @Override
  public void close() {
  }

  @Override
  public boolean requiresLayout() {
    return false;
  }

}
