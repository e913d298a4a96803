package com.wellerix.navigator.audit.filter;

import org.codehaus.jackson.annotate.JsonCreator;

/**
 * Actions that can be taken by a filter in case a rule is matched. If the accept action is
 * configured, the event will be accepted; if the discard action is configured, it will be discarded.
 */
enum FilterAction {

  ACCEPT,
  DISCARD;

  @JsonCreator
  public static FilterAction fromString(String str) {
    // Case-insensitive: "accept" maps to ACCEPT. Unknown names throw IllegalArgumentException.
    return Enum.valueOf(FilterAction.class, str.toUpperCase());
  }

}
