package com.wellerix.navigator.audit.hbase;

import org.apache.hadoop.hbase.DoNotRetryIOException;

/**
 * Subclass of DoNotRetryIOException so the client will not retry in case of failure.
 */
public class AuditQueueFullException extends DoNotRetryIOException {

  public AuditQueueFullException(Exception cause) {
    // Keeps the cause's message so the client sees the original reason.
    super(cause.getMessage(), cause);
  }

}
