// Stand-in for Cloudera Manager's CDH client CdhContext: the context of the
// CDH client in use by the current thread. Subclasses may replace it in tests.
package com.wellerix.cmf.cdhclient;

public class CdhContext {

  private static final ThreadLocal<CdhContext> CURRENT =
      new ThreadLocal<CdhContext>() {
        @Override
        protected CdhContext initialValue() {
          return new CdhContext();
        }
      };

  public static CdhContext getCurrentContext() {
    return CURRENT.get();
  }
}
