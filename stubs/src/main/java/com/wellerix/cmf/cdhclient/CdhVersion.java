// Stand-in for Cloudera Manager's CDH client CdhVersion: the major CDH
// versions that have their own client libraries.
package com.wellerix.cmf.cdhclient;

public enum CdhVersion {
  CDH5,
  CDH6,
  CDH7
}
