/*
 * Builds Navigator REST request and response objects with their fluent setters, writes each to
 * JSON through one Jackson ObjectMapper and reads JSON back into them. The search response makes a
 * full round trip: it is written to a string, parsed into a new object, compared with the original
 * and printed. The purge job is only written, and the parent-child relation is only read from a
 * literal.
 */
package com.wellerix.examples;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.navigator.client.dto.Entity;
import com.wellerix.navigator.client.dto.FacetRange;
import com.wellerix.navigator.client.dto.FacetRanges;
import com.wellerix.navigator.client.dto.InteractiveSearchPostWrapperV13;
import com.wellerix.navigator.client.dto.InteractiveSearchResponse;
import com.wellerix.navigator.client.dto.ParentChildRelation;
import com.wellerix.navigator.client.dto.PurgeConfig;
import com.wellerix.navigator.client.dto.PurgeJobDetails;
import com.wellerix.navigator.client.dto.PurgeSchedule;

/** Navigator REST DTOs written to JSON by Jackson and read back. */
public class ClientExample {
  public static void main(String[] args) throws Exception {
    ObjectMapper mapper = new ObjectMapper();

    // Each add…Item and setter-named call returns the same object, so a whole request is built in
    // one expression.
    InteractiveSearchPostWrapperV13 request = new InteractiveSearchPostWrapperV13().addFacetFieldsItem("sourceType")
        .addFacetRangesItem(new FacetRange().fieldName("size").start(0L).end(10000L).gap(1000L));
    System.out.println("search request:  " + mapper.writeValueAsString(request));

    InteractiveSearchResponse response = new InteractiveSearchResponse().offset(0L).totalMatched(1L).qtime(5)
        .addResultsItem(new Entity().identity("42").name("sample_07").sourceType(Entity.SourceTypeEnum.HIVE)
            .type(Entity.TypeEnum.TABLE).size(1024L).addTagsItem("in_sales"))
        .addFacetRangesItem(new FacetRanges().fieldName("size").putCountsItem("1000", 1L));
    String json = mapper.writeValueAsString(response);
    System.out.println("search response: " + json);
    InteractiveSearchResponse back = mapper.readValue(json, InteractiveSearchResponse.class);
    // The printed flag is whatever the DTOs' equals reports after the round trip; any field that
    // Jackson does not write, or does not read back, makes it false.
    System.out.println("read back, equal: " + back.equals(response) + "\n" + back);

    PurgeJobDetails purge = new PurgeJobDetails().purgeEnabled(true)
        .purgeConfig(new PurgeConfig().deleteTimeThresholdMinutes(86400L))
        .purgeSchedule(new PurgeSchedule().cronExpression("0 0 2 ? * SUN"));
    System.out.println("purge job:       " + mapper.writeValueAsString(purge));

    // The JSON names must match the DTO property names; the nested objects are read into the types
    // that getParent and getChildren return.
    ParentChildRelation relation = mapper.readValue("{\"type\":\"PARENT_CHILD\",\"parent\":{\"entityId\":\"1\"},"
        + "\"children\":{\"entityIds\":[\"2\",\"3\"]}}", ParentChildRelation.class);
    System.out.println("relation read:   type " + relation.getType() + ", parent " + relation.getParent().getEntityId()
        + ", children " + relation.getChildren().getEntityIds());
  }
}
