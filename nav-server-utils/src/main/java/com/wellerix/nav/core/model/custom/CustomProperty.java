/*
 * Holds the definition of one custom property as plain fields with a getter and setter each, and
 * makes no checks of its own. The registry files it by namespace and name.
 * CustomPropertyValidatorTest expects the enum set to apply only to ENUM values and the pattern
 * not to apply to them.
 */
package com.wellerix.nav.core.model.custom;

import java.util.Set;

/**
 * Definition of a custom (managed metadata) property: its namespace and name,
 * its type and the rules its values must follow.
 */
public class CustomProperty {

  private String namespace;
  private String name;
  private CustomPropertyType propertyType;
  private boolean multiValued;
  private boolean disabled;
  private Set<String> enumValues;
  /**
   * In the validator test, a limit of 4 refuses a five-character TEXT value.
   */
  private Integer maxLength;
  /**
   * In the validator test, [A-Z]+ refuses the TEXT value ab but not the ENUM value red.
   */
  private String pattern;

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public CustomPropertyType getPropertyType() {
    return propertyType;
  }

  public void setPropertyType(CustomPropertyType propertyType) {
    this.propertyType = propertyType;
  }

  public boolean isMultiValued() {
    return multiValued;
  }

  public void setMultiValued(boolean multiValued) {
    this.multiValued = multiValued;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public Set<String> getEnumValues() {
    return enumValues;
  }

  public void setEnumValues(Set<String> enumValues) {
    this.enumValues = enumValues;
  }

  public Integer getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(Integer maxLength) {
    this.maxLength = maxLength;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }
}
