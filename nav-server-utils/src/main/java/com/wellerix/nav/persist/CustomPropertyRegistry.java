/*
 * Keeps the custom properties registered for each entity class in a two-level map: first the key
 * package.class, then the key namespace.name.
 */
package com.wellerix.nav.persist;

import com.wellerix.nav.core.model.custom.CustomProperty;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

/**
 * The custom properties defined for each entity class, keyed
 * "namespace.name".
 */
public class CustomPropertyRegistry {

  private final Map<String, Map<String, CustomProperty>> byClass =
      Maps.newConcurrentMap();

  public void register(String packageName, String className,
      CustomProperty property) {
    String classKey = packageName + "." + className;
    // putIfAbsent keeps an existing inner map, so later registrations for the same class add to
    // it, and a repeated namespace.name replaces the earlier property.
    byClass.putIfAbsent(classKey, Maps.<String, CustomProperty>newConcurrentMap());
    byClass.get(classKey).put(
        property.getNamespace() + "." + property.getName(), property);
  }

  public Map<String, CustomProperty> getCustomProperties(String packageName,
      String className) {
    Map<String, CustomProperty> props =
        byClass.get(packageName + "." + className);
    // A class with no registrations gets an empty map; any other class gets a read-only view that
    // still shows later registrations.
    return props == null ? Collections.<String, CustomProperty>emptyMap()
        : Collections.unmodifiableMap(props);
  }
}
