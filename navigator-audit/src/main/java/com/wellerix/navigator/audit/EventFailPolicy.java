package com.wellerix.navigator.audit;

/**
 * Read from navigator.event.fail_policy. DROP is the default.
 */
public enum EventFailPolicy {

  /** Drops the event when a pipeline stage fails. */
  DROP,

  /** Shuts down the host process (the plug-in's shutdown hook) when a pipeline stage fails. */
  SHUTDOWN
}
