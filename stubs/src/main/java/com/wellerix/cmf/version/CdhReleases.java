// Stand-in for Cloudera Manager's CdhReleases: the first release of each
// major CDH version.
package com.wellerix.cmf.version;

public class CdhReleases {
  public static final Release CDH5_0_0 = Release.parse("CDH", "5.0.0");
  public static final Release CDH6_0_0 = Release.parse("CDH", "6.0.0");
  public static final Release CDH7_0_0 = Release.parse("CDH", "7.0.0");
}
