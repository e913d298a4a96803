package com.wellerix.navigator.audit;

import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Base log4j Appender implementation that provides common functionality.
 */
public abstract class AppenderBase extends AppenderSkeleton {

  protected File configFile;
  private AuditEventPipeline pipeline;

  /**
   * Sets the configuration file path. If the file doesn't exist when an event
   * is logged, default values will be used. When the file changes on disk,
   * the values will be reloaded.
   */
  public void setConfigPath(String path) {
    this.configFile = new File(path);
  }

  protected abstract AuditEventPipeline createProcessingPipeline();

  @Override
  public void activateOptions() {
    this.pipeline = createProcessingPipeline();
  }

  @Override
  protected void append(LoggingEvent logEvent) {
    // Events that arrive before activateOptions has built the pipeline are dropped without notice.
    // Events with a null message are dropped too, because parsers call toString() on the message.
    if (pipeline == null || logEvent.getMessage() == null) {
      return;
    }
    pipeline.feedEvent(logEvent);
  }

  @Override
  public boolean requiresLayout() {
      return false;
  }

  @Override
  public void close() {
    // Closing before activateOptions leaves nothing to stop.
    if (pipeline != null) {
      pipeline.stop(true);
    }
  }

}
