/*
 * Checks that the client value classes survive a Jackson round trip: each object is written to
 * JSON, read back as its own class and compared with equals. A class whose equals skips a field,
 * or whose JSON names do not match on write and read, fails here. A second test pins how enums are
 * written as JSON and how unknown enum names are read.
 */
package com.wellerix.navigator.client.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DtoJsonTest {
  private final ObjectMapper mapper = new ObjectMapper();

  /**
   * Reads back as the runtime class of dto, so the unchecked cast holds. It returns the copy so
   * callers can check fields that only the JSON read fills in.
   */
  private <T> T roundTrip(T dto) throws Exception {
    @SuppressWarnings("unchecked")
    T back = (T) mapper.readValue(mapper.writeValueAsString(dto), dto.getClass());
    assertEquals(dto, back);
    return back;
  }

  @Test
  public void dtosRoundTripThroughJson() throws Exception {
    Entity entity = new Entity().identity("42").name("sample_07").sourceType(Entity.SourceTypeEnum.HIVE)
        .type(Entity.TypeEnum.TABLE).created("2015-01-01T00:00:00Z").size(1024L).addTagsItem("in_x");
    InteractiveSearchResponse response = new InteractiveSearchResponse().offset(0L).totalMatched(1L)
        .addResultsItem(entity).putFacetsItem("sourceType", Collections.singletonMap("HIVE", 1L))
        .addFacetRangesItem(new FacetRanges().fieldName("size").putCountsItem("0", 1L)).qtime(3);
    // The response compares equal only if every nested result, facet map and facet range survived;
    // this line also ties the first result back to the original entity.
    assertEquals(entity, roundTrip(response).getResults().get(0));
    roundTrip(new LineageNode().id(7L).entity(entity));
    roundTrip(new ClusterInfoRoot().addGetclusterInfosItem(new Cluster().name("Cluster 1")));
    roundTrip(new PurgeJobDetails().purgeConfig(new PurgeConfig().runtimeCapMinutes(720L))
        .purgeSchedule(new PurgeSchedule().cronExpression("0 0 2 ? * SUN")).purgeEnabled(true));
    roundTrip(new IAction().name("purge").addArgsItem(new IActionArg().name("path").description("where"))
        .addApplicableSourceTypesItem(IAction.ApplicableSourceTypesEnum.HDFS));

    // the request keys named in InteractiveSearchPostWrapperV13's comments
    InteractiveSearchPostWrapperV13 search = roundTrip(mapper.readValue("{\"query\":\"*\","
        + "\"facetRanges\":[{\"fieldName\":\"size\",\"start\":0,\"end\":10000,\"gap\":1000}],"
        + "\"facetDateRanges\":[{\"fieldName\":\"created\",\"start\":\"2010-01-01T00:00:00Z\","
        + "\"end\":\"2015-01-01T00:00:00Z\",\"gap\":\"+1YEAR\"}]}", InteractiveSearchPostWrapperV13.class));
    assertEquals(new FacetRange().fieldName("size").start(0L).end(10000L).gap(1000L), search.getFacetRanges().get(0));
    assertEquals(new FacetDateRange().fieldName("created").start("2010-01-01T00:00:00Z")
        .end("2015-01-01T00:00:00Z").gap("+1YEAR"), search.getFacetDateRanges().get(0));
    // The regex removes each null field and its leading comma, so the assertion checks only the
    // three set fields and their order: query, defaultFacetCounts, facetLimit.
    assertEquals("{\"query\":\"*\",\"defaultFacetCounts\":false,\"facetLimit\":-1}", mapper.writeValueAsString(
        roundTrip(new InteractiveSearchPostWrapperV13().query("*").defaultFacetCounts(false).facetLimit(-1)))
        .replaceAll(",?\"\\w+\":null", ""));

    // relation ends have getters only: Jackson fills them from JSON
    ParentChildRelation relation = roundTrip(mapper.readValue("{\"type\":\"PARENT_CHILD\","
        + "\"parent\":{\"entityId\":\"1\"},\"children\":{\"entityIds\":[\"2\",\"3\"]}}", ParentChildRelation.class));
    // Parent and children are reachable only through the JSON read, so they are compared with
    // values built by hand.
    assertEquals(new EntityReference().entityId("1"), relation.getParent());
    assertEquals(Arrays.asList("2", "3"), relation.getChildren().getEntityIds());
  }

  @Test
  public void enumsAreWrittenAndReadByTheirValues() throws Exception {
    // Enums are written as bare quoted value strings, not as objects.
    assertEquals("\"CLUSTER_INSTANCE\"", mapper.writeValueAsString(Entity.TypeEnum.CLUSTER_INSTANCE));
    assertEquals(Entity.SourceTypeEnum.S3, mapper.readValue("\"S3\"", Entity.SourceTypeEnum.class));
    assertEquals(ParentChildRelation.TypeEnum.PARENT_CHILD, ParentChildRelation.TypeEnum.fromValue("PARENT_CHILD"));
    // fromValue gives null for an unknown name instead of throwing, and reading an unknown type
    // into Entity likewise leaves the field null.
    assertNull(IAction.ApplicableEntityTypesEnum.fromValue("NOT_A_TYPE"));
    assertNull(mapper.readValue("{\"type\":\"NOT_A_TYPE\"}", Entity.class).getType());
  }
}
