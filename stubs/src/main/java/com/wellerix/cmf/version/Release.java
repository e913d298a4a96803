// Stand-in for Cloudera Manager's Release: a product release such as
// CDH 5.16.2, compared by its numeric version parts.
package com.wellerix.cmf.version;

public class Release implements Comparable<Release> {

  private final String product;
  private final int[] parts;

  private Release(String product, int[] parts) {
    this.product = product;
    this.parts = parts;
  }

  /** Parses "major.minor.patch"; anything after the numbers ("-beta") is ignored. */
  public static Release parse(String product, String version) {
    String[] tokens = version.trim().split("\\.");
    int[] parts = new int[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      String digits = tokens[i].replaceFirst("^(\\d+).*$", "$1");
      parts[i] = Integer.parseInt(digits);
    }
    return new Release(product, parts);
  }

  @Override
  public int compareTo(Release other) {
    if (!product.equals(other.product)) {
      throw new IllegalArgumentException(
          "Cannot compare " + product + " with " + other.product);
    }
    for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
      int a = i < parts.length ? parts[i] : 0;
      int b = i < other.parts.length ? other.parts[i] : 0;
      if (a != b) {
        return a < b ? -1 : 1;
      }
    }
    return 0;
  }

  public boolean lessThan(Release other) {
    return compareTo(other) < 0;
  }

  public boolean atLeast(Release other) {
    return compareTo(other) >= 0;
  }
}
