package com.wellerix.nav.core.model.custom;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.joda.time.Instant;

/**
 * Types of custom properties, with the classes their values may have.
 */
public enum CustomPropertyType {
  // A date given as a string is parsed to an Instant before validation.
  DATE(Instant.class),
  ENUM(String.class),
  TEXT(String.class);

  private final Set<Class<?>> validInputTypes;

  CustomPropertyType(Class<?>... validInputTypes) {
    // Stored as an immutable set, so the accepted classes cannot be changed through the getter.
    // The validator matches exact classes, so subclasses are refused.
    this.validInputTypes = ImmutableSet.copyOf(validInputTypes);
  }

  public Set<Class<?>> getValidInputTypes() {
    return validInputTypes;
  }
}
