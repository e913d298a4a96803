package com.wellerix.navigator.client;

/**
 * A query parameter of a request: its name and its value.
 */
public class Pair {
  private final String name;
  private final String value;

  /**
   * Neither the name nor the value is checked.
   */
  public Pair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
