package com.wellerix.nav.custom;

import com.wellerix.nav.core.model.custom.CustomProperty;
import com.wellerix.nav.core.model.custom.CustomPropertyType;
import com.wellerix.nav.persist.CustomPropertyRegistry;
import org.joda.time.Instant;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class to validate inputs for custom properties.
 */
public class CustomPropertyValidator {

  private final CustomPropertyRegistry customPropertyRegistry;

  public CustomPropertyValidator(CustomPropertyRegistry customPropertyRegistry) {
    this.customPropertyRegistry = customPropertyRegistry;
  }

  /**
   * Validates properties for a single entity.
   *
   * @param packageName The package name of entity
   * @param metaClassName The class name of entity
   * @param values Custom properties values
   */
  public void validate(String packageName,
                       String metaClassName,
                       Map<String, Map<String, Object>> values) {
    // A null original makes every value count as new, so every entry is validated.
    validateChanges(packageName, metaClassName, null, values);
  }

  /**
   * Validate properties for a single entity. Only checks for entries that are different
   * from the original values.
   *
   * @param packageName The package name of the entity
   * @param metaClassName The class name of the entity
   * @param orig Original map containing the properties of the entity
   * @param values New properties
   */
  public void validateChanges(String packageName,
                              String metaClassName,
                              Map<String, Map<String, Object>> orig,
                              Map<String, Map<String, Object>> values) {
    Preconditions.checkNotNull(values);
    Map<String, CustomProperty> fieldToProperties =
        customPropertyRegistry.getCustomProperties(packageName, metaClassName);
    // A class with no registered properties accepts only an empty values map. Any entry throws
    // IllegalArgumentException.
    if (!MapUtils.isNotEmpty(fieldToProperties)) {
      Preconditions.checkArgument(MapUtils.isEmpty(values));
      return;
    }
    for (Map.Entry<String, Map<String, Object>> nsEntry : values.entrySet()) {
      String namespace = nsEntry.getKey();
      Map<String, Object> origNs = orig == null ? null : orig.get(namespace);
      for (Map.Entry<String, Object> entry : nsEntry.getValue().entrySet()) {
        // Registry keys have the form "namespace.name". For example, namespace "ns" and key "code"
        // give "ns.code".
        String key = namespace + "." + entry.getKey();
        Preconditions.checkArgument(fieldToProperties.containsKey(key),
            "Custom property %s not recognized for %s.%s",
            key,
            packageName,
            metaClassName);
        CustomProperty prop = fieldToProperties.get(key);
        // Date strings are replaced with Instants in the caller's map before the comparison, even
        // when the value is unchanged. The comparison and the validation then see the Instant.
        if (prop.getPropertyType() == CustomPropertyType.DATE) {
          processDateProperty(entry, prop);
        }
        // A namespace or key absent from the original counts as null, so any non-null value there
        // is validated.
        Object origValue = origNs == null ? null : origNs.get(entry.getKey());
        // We only need to validate if the value is new
        if (!isEqual(origValue, entry.getValue())) {
          validate(entry.getValue(), prop);
        }
      }
    }
  }

  /**
   * If the input is a String, convert to Instant.
   *
   * @param entry Map entry corresponding to property
   * @param prop CustomProperty definition
   */
  private static void processDateProperty(Map.Entry<String, Object> entry,
                                          CustomProperty prop) {
    Object v = entry.getValue();
    // A multi-valued date must be a Collection. It is replaced by a new list in which each String
    // element is parsed and other elements are kept as they are.
    if (prop.isMultiValued()) {
      Preconditions.checkArgument(v instanceof Collection);
      Collection<Object> values = (Collection<Object>) v;
      Collection<Object> converted =
          Lists.newArrayListWithCapacity(values.size() + 1);
      for (Object elm : values) {
        // Exact class check: only String elements are parsed.
        if (elm.getClass() == String.class) {
          converted.add(Instant.parse(elm.toString()));
        } else {
          converted.add(elm);
        }
      }
      entry.setValue(converted);
    } else {
      // A single value is replaced only when it is a String. A null value throws
      // NullPointerException here.
      if (v.getClass() == String.class) {
        entry.setValue(Instant.parse(v.toString()));
      }
    }
  }

  /**
   * Validates input.
   *
   * @param value Input
   * @param customProperty Definition object
   */
  @VisibleForTesting
  static void validate(Object value, CustomProperty customProperty) {
    // Only changed values reach this point, so an unchanged value of a disabled property still
    // passes.
    Preconditions.checkArgument(!customProperty.isDisabled(),
      String.format("Property %s is disabled",
          ManagedMetadataUtils.getSolrFieldName(customProperty)));

    // A Collection given to a single-valued property is checked as one value, so it fails the
    // input-type check. A multi-valued property given a lone value checks it as one element.
    if (customProperty.isMultiValued() && value instanceof Collection) {
      for (Object elm : (Collection) value) {
        checkSingleValue(elm, customProperty);
      }
    } else {
      checkSingleValue(value, customProperty);
    }

  }

  private static void checkSingleValue(Object value,
                                       CustomProperty customProperty) {
    CustomPropertyType type = customProperty.getPropertyType();
    // The value's class must be one of the type's classes exactly. A null value throws
    // NullPointerException here.
    Preconditions.checkArgument(
        type.getValidInputTypes().contains(value.getClass()),
        String.format("%s is not a valid input type", value.getClass().getSimpleName()));
    if (type == CustomPropertyType.ENUM) {
      Preconditions.checkArgument(
          customProperty.getEnumValues().contains(value.toString()),
          String.format("%s is not a valid enum value.", value.toString()));
    } else if (type == CustomPropertyType.TEXT) {
      String v = value.toString();
      // Length counts chars. With a maximum of 4, "ABCD" passes and "ABCDE" is refused.
      if (customProperty.getMaxLength() != null) {
        Preconditions.checkArgument(v.length() <= customProperty.getMaxLength(),
          String.format("Input longer than maximum allowed length %d",
              customProperty.getMaxLength()));
      }
      if (StringUtils.isNotEmpty(customProperty.getPattern())) {
        // String.matches must match the whole input, so "[A-Z]+" refuses "ab" and "Ab".
        Preconditions.checkArgument(v.matches(customProperty.getPattern()),
          "Input did not match regex pattern");
      }
    }
  }

  /**
   * Null-safe equality: two nulls are equal, and null never equals a non-null value.
   */
  private static boolean isEqual(Object origValue, Object newValue) {
    return origValue == null ? newValue == null : origValue.equals(newValue);
  }
}
