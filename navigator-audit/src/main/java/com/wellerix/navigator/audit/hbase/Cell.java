package com.wellerix.navigator.audit.hbase;

/**
 * Various versions of HBase have different methods and return types for
 * getting a qualifier from a Cell. This is our least-common denominator for
 * audit logging, so we assume a Cell has a easy-to-understand byte[]
 * representation here.
 */
public interface Cell {
  /**
   * Raw qualifier bytes. Decoding them into text is left to the caller.
   */
  byte[] getQualifier();
}
