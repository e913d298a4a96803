/*
 * Registers four properties on hdfs.File and runs the validator over values for them, checking
 * that good values pass and that each kind of bad value is refused with IllegalArgumentException.
 * Values come as a map from namespace to a map from name to value, all under the namespace ns.
 */
package com.wellerix.nav.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wellerix.nav.core.model.custom.CustomProperty;
import com.wellerix.nav.core.model.custom.CustomPropertyType;
import com.wellerix.nav.persist.CustomPropertyRegistry;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.Instant;
import org.junit.Test;

public class CustomPropertyValidatorTest {

  private final CustomPropertyRegistry registry = new CustomPropertyRegistry();
  private final CustomPropertyValidator validator =
      new CustomPropertyValidator(registry);

  /**
   * Every property gets the same enum set, length limit 4 and pattern [A-Z]+, so each case shows
   * which rule applies to which type.
   */
  private void define(String name, CustomPropertyType type, boolean multi,
      boolean disabled) {
    CustomProperty p = new CustomProperty();
    p.setNamespace("ns");
    p.setName(name);
    p.setPropertyType(type);
    p.setMultiValued(multi);
    p.setDisabled(disabled);
    p.setEnumValues(ImmutableSet.of("red", "green"));
    p.setMaxLength(4);
    p.setPattern("[A-Z]+");
    registry.register("hdfs", "File", p);
  }

  private static Map<String, Map<String, Object>> values(String key, Object v) {
    Map<String, Object> ns = new HashMap<>();
    ns.put(key, v);
    Map<String, Map<String, Object>> values = new HashMap<>();
    values.put("ns", ns);
    return values;
  }

  private void assertRefused(String key, Object v) {
    try {
      validator.validate("hdfs", "File", values(key, v));
      fail(key + "=" + v + " passed");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void validValuesPassAndBadOnesAreRefused() {
    define("date", CustomPropertyType.DATE, true, false);
    define("color", CustomPropertyType.ENUM, false, false);
    define("code", CustomPropertyType.TEXT, false, false);
    define("old", CustomPropertyType.TEXT, false, true);

    Map<String, Map<String, Object>> dates =
        values("date", Lists.newArrayList("2020-01-02T03:04:05Z"));
    // The date string in the list is replaced in place by the parsed Instant, and the multi-valued
    // property keeps it as a list.
    validator.validate("hdfs", "File", dates);
    assertEquals(Lists.newArrayList(new Instant(1577934245000L)),
        dates.get("ns").get("date"));
    // red passes although it does not match [A-Z]+, and ABCD passes although it is outside the
    // enum set, so the test expects the pattern not to apply to ENUM and the enum set not to apply
    // to TEXT.
    validator.validate("hdfs", "File", values("color", "red"));
    validator.validate("hdfs", "File", values("code", "ABCD"));
    // An unchanged value is not validated again.
    validator.validateChanges("hdfs", "File", values("old", "X"),
        values("old", "X"));

    // Refused in turn: an undefined name, a disabled property, an Integer for a TEXT property, a
    // value outside the enum set, five characters against a limit of 4, and lowercase text against
    // the pattern.
    assertRefused("nope", "X");
    assertRefused("old", "X");
    assertRefused("code", 5);
    assertRefused("color", "blue");
    assertRefused("code", "ABCDE");
    assertRefused("code", "ab");
    try {
      // A class with nothing registered refuses any value.
      validator.validate("hive", "Table", values("code", "X"));
      fail("class without custom properties accepted values");
    } catch (IllegalArgumentException expected) {
    }
  }
}
