package com.wellerix.navigator.audit.hbase;

import java.io.IOException;

/**
 * Indicates that we failed to enqueue an audit request because the queue was
 * full.
 */
public class AuditQueueFullException extends IOException {
  /**
   * Reuses the wrapped exception's message, so t must not be null.
   */
  public AuditQueueFullException(Exception t) {
    super(t.getMessage(), t);
  }
}
