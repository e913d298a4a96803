package com.wellerix.navigator.audit.filter;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Matches a field in an event with a regex. Can be treated as a boolean expression - the regex
 * is treated as the right-hand side of the expression, thus if the regex matches the field value,
 * the method returns "true".
 */
class FieldMatcher {

  private String name;
  private Pattern regex;

  // Lazily initialized.
  private Method getter;

  public void setName(String name) {
    this.name = name;
    this.getter = null;
  }

  public void setMatch(String regex) {
    // An invalid regex throws PatternSyntaxException here, at configuration time.
    this.regex = Pattern.compile(regex);
  }

  /** Returns whether the regex matches the field contents. */
  boolean matches(Object test) throws Exception {
    if (getter == null) {
      getter = findGetter(test.getClass());
    }

    Object value = getter.invoke(test);
    if (value == null) {
      return false;
    }

    // The whole value must match, so "ab" does not match "abc". A null field never matches.
    return regex.matcher(value.toString()).matches();
  }

  /** Looks for a valid getter method for the field with the given name. */
  void validate(Class<?> eventClass) throws Exception {
    findGetter(eventClass);
  }

  private Method findGetter(Class<?> eventClass) throws NoSuchMethodException {
    // For name "user", tries getUser and then isUser. An empty name throws
    // StringIndexOutOfBoundsException.
    String methodName = "get" + name.substring(0,1).toUpperCase() + name.substring(1);
    try {
      return eventClass.getMethod(methodName);
    } catch (NoSuchMethodException nsme) {
      methodName = "is" + name.substring(0,1).toUpperCase() + name.substring(1);
      return eventClass.getMethod(methodName);
    }
  }

}
