package com.wellerix.navigator.audit.filter;

import java.util.Collections;
import java.util.List;

/** Filter rule class. */
class FilterRule {

  private FilterAction action;
  private List<FieldMatcher> fields;

  /**
   * A rule without a set action accepts.
   */
  public FilterRule() {
    // By default, rules accept.
    this.action = FilterAction.ACCEPT;
  }

  public void setAction(FilterAction action) {
    this.action = action;
  }

  public void setFields(List<FieldMatcher> fields) {
    this.fields = fields;
  }

  /** Evaluates whether the given object matches all the fields in the rule. */
  boolean matches(Object test) throws Exception {
    for (FieldMatcher f : fields != null ? fields : Collections.<FieldMatcher>emptyList()) {
      if (!f.matches(test)) {
        return false;
      }
    }
    return true;
  }

  /** Returns the action associated with the rule. */
  FilterAction getAction() {
    return action;
  }

  /** Checks whether the rule is valid for the object type given using the class. */
  void validate(Class<?> eventClass) throws Exception {
    if (fields != null) {
      for (FieldMatcher f : fields) {
        f.validate(eventClass);
      }
    }
  }

}
