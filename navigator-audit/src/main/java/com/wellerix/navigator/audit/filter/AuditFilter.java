package com.wellerix.navigator.audit.filter;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A filter is a list of rules with a default action. Each rule has an associated action (accept
 * or discard) and a list of field matchers. If all the matchers in a rule return true for a
 * given event, then the filter returns the rule's action. If no rule matches, the filter returns
 * the default action.
 */
public class AuditFilter {

  private static final Logger LOG = Logger.getLogger(AuditFilter.class);

  private FilterAction defaultAction;
  private List<FilterRule> rules;

  /**
   * The comment value is accepted and discarded.
   */
  public void setComment(List<String> comment) { }

  public void setDefaultAction(FilterAction defaultAction) {
    this.defaultAction = defaultAction;
  }

  public void setRules(List<FilterRule> rules) {
    this.rules = rules;
  }

  /**
   * Rules are tried in list order and the first match decides. A rule that throws rejects the
   * event at once. Null rules fall through to the default, and a null default rejects.
   */
  public boolean accept(Object event) {
    for (FilterRule rule : rules != null ? rules : Collections.<FilterRule>emptyList()) {
      try {
        if (rule.matches(event)) {
          return rule.getAction() == FilterAction.ACCEPT;
        }
      } catch (Exception e) {
        LOG.warn("Error applying rule to event.", e);
        return false;
      }
    }
    return (defaultAction == FilterAction.ACCEPT);
  }

  /**
   * Verifies that the filter is valid for the given event class; essentially makes sure there's
   * a valid getter for each field name mentioned in any rule's field matcher.
   *
   * @param eventClass The class of the event object that will be tested.
   */
  public void validate(Class<?> eventClass) throws Exception {
    // A filter with no rules always passes validation.
    if (rules != null) {
      for (FilterRule rule : rules) {
        rule.validate(eventClass);
      }
    }
  }

}
