package com.wellerix.navigator.audit;

public enum QueuePolicy {

  /** Drops the events when the queue is full. */
  DROP,

  /** Shuts down the audit plugin when the queue is full. */
  SHUTDOWN
}
