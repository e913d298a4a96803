package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Contains metadata information and query results for the executed query.
 **/
@ApiModel(description = "Contains metadata information and query results for the executed query.")

public class InteractiveSearchResponse {
  /**
   * The JSON keys are fixed by these annotations, so renaming a field does not change the wire
   * format. Every field starts as null, not as an empty list or map. Callers must null-check each
   * getter, because an unset value and an absent value look the same.
   */
  @JsonProperty("offset")
  private Long offset = null;

  @JsonProperty("totalMatched")
  private Long totalMatched = null;

  @JsonProperty("limit")
  private Integer limit = null;

  @JsonProperty("results")
  private List<Entity> results = null;

  @JsonProperty("highlighting")
  private Map<String, Map<String, List<String>>> highlighting = null;

  @JsonProperty("facets")
  private Map<String, Map<String, Long>> facets = null;

  @JsonProperty("facetQueries")
  private Map<String, Integer> facetQueries = null;

  @JsonProperty("facetRanges")
  private List<FacetRanges> facetRanges = null;

  @JsonProperty("facetLimit")
  private Integer facetLimit = null;

  @JsonProperty("qtime")
  private Integer qtime = null;

  public InteractiveSearchResponse offset(Long offset) {
    this.offset = offset;
    return this;
  }

  /**
   * Index of the first record returned from the query.
   **/
  @ApiModelProperty("Index of the first record returned from the query.")
  public Long getOffset() {
    return offset;
  }

  public void setOffset(Long offset) {
    this.offset = offset;
  }

  public InteractiveSearchResponse totalMatched(Long totalMatched) {
    this.totalMatched = totalMatched;
    return this;
  }

  /**
   * Total number of entities that matched the query.
   **/
  @ApiModelProperty(required = true, value = "Total number of entities that matched the query.")
  public Long getTotalMatched() {
    return totalMatched;
  }

  public void setTotalMatched(Long totalMatched) {
    this.totalMatched = totalMatched;
  }

  public InteractiveSearchResponse limit(Integer limit) {
    this.limit = limit;
    return this;
  }

  /**
   * Maximum number of records that were allowed by the user during query execution.
   **/
  @ApiModelProperty("Maximum number of records that were allowed by the user during query execution.")
  public Integer getLimit() {
    return limit;
  }

  public void setLimit(Integer limit) {
    this.limit = limit;
  }

  /**
   * The caller's list is stored as given, not copied. A later addResultsItem appends to that same
   * list, and it throws UnsupportedOperationException if the list passed in cannot be modified.
   */
  public InteractiveSearchResponse results(List<Entity> results) {
    this.results = results;
    return this;
  }

  /**
   * The list is created only on the first add, so results stays null until an item is added or a
   * list is set. A null item is appended like any other.
   */
  public InteractiveSearchResponse addResultsItem(Entity resultsItem) {
    if (this.results == null) {
      this.results = new ArrayList<Entity>();
    }
    this.results.add(resultsItem);
    return this;
  }

  /**
   * List of entities that are returned by the query.
   **/
  @ApiModelProperty("List of entities that are returned by the query.")
  public List<Entity> getResults() {
    // This returns the live list, so changes made through it alter this response and its equals
    // and hashCode.
    return results;
  }

  public void setResults(List<Entity> results) {
    this.results = results;
  }

  public InteractiveSearchResponse highlighting(Map<String, Map<String, List<String>>> highlighting) {
    this.highlighting = highlighting;
    return this;
  }

  /**
   * Putting an existing entity Id replaces its whole inner map rather than merging property lists.
   * The map is created only on the first put.
   */
  public InteractiveSearchResponse putHighlightingItem(String key, Map<String, List<String>> highlightingItem) {
    if (this.highlighting == null) {
      this.highlighting = new HashMap<String, Map<String, List<String>>>();
    }
    this.highlighting.put(key, highlightingItem);
    return this;
  }

  /**
   * Details about why results appeared as part of the query execution. Key value pairs containing entity Id as key and another (inner) map as values are returned. Inner map contains the property name as the key and contains the list of matching property values as values.<br /> Navigator today returns the results only if a complete property value is matched as part of the query. E.g. If we search for sample and we have an entity named sample_07; it will return sample_07 as result but will not return it as part of highlighting information
   **/
  @ApiModelProperty("Details about why results appeared as part of the query execution. Key value pairs containing entity Id as key and another (inner) map as values are returned. Inner map contains the property name as the key and contains the list of matching property values as values.<br /> Navigator today returns the results only if a complete property value is matched as part of the query. E.g. If we search for sample and we have an entity named sample_07; it will return sample_07 as result but will not return it as part of highlighting information")
  public Map<String, Map<String, List<String>>> getHighlighting() {
    return highlighting;
  }

  public void setHighlighting(Map<String, Map<String, List<String>>> highlighting) {
    this.highlighting = highlighting;
  }

  public InteractiveSearchResponse facets(Map<String, Map<String, Long>> facets) {
    this.facets = facets;
    return this;
  }

  /**
   * As with highlighting, a repeated property key replaces the earlier facet counts instead of
   * adding to them.
   */
  public InteractiveSearchResponse putFacetsItem(String key, Map<String, Long> facetsItem) {
    if (this.facets == null) {
      this.facets = new HashMap<String, Map<String, Long>>();
    }
    this.facets.put(key, facetsItem);
    return this;
  }

  /**
   * Facet details.Key value pairs property as key and facet values (inner map) as values. Facet value has the property values along with their counts.
   **/
  @ApiModelProperty("Facet details.Key value pairs property as key and facet values (inner map) as values. Facet value has the property values along with their counts.")
  public Map<String, Map<String, Long>> getFacets() {
    return facets;
  }

  public void setFacets(Map<String, Map<String, Long>> facets) {
    this.facets = facets;
  }

  public InteractiveSearchResponse facetQueries(Map<String, Integer> facetQueries) {
    this.facetQueries = facetQueries;
    return this;
  }

  public InteractiveSearchResponse putFacetQueriesItem(String key, Integer facetQueriesItem) {
    if (this.facetQueries == null) {
      this.facetQueries = new HashMap<String, Integer>();
    }
    this.facetQueries.put(key, facetQueriesItem);
    return this;
  }

  @ApiModelProperty("")
  public Map<String, Integer> getFacetQueries() {
    return facetQueries;
  }

  public void setFacetQueries(Map<String, Integer> facetQueries) {
    this.facetQueries = facetQueries;
  }

  public InteractiveSearchResponse facetRanges(List<FacetRanges> facetRanges) {
    this.facetRanges = facetRanges;
    return this;
  }

  /**
   * The list is created lazily on the first add, and the same sharing rule as for results applies
   * to a list passed to facetRanges.
   */
  public InteractiveSearchResponse addFacetRangesItem(FacetRanges facetRangesItem) {
    if (this.facetRanges == null) {
      this.facetRanges = new ArrayList<FacetRanges>();
    }
    this.facetRanges.add(facetRangesItem);
    return this;
  }

  /**
   * Facet range details.Key value pairs property as key and facet values (inner map) as values. Facet value has the range bounds along with their counts.
   **/
  @ApiModelProperty("Facet range details.Key value pairs property as key and facet values (inner map) as values. Facet value has the range bounds along with their counts.")
  public List<FacetRanges> getFacetRanges() {
    return facetRanges;
  }

  public void setFacetRanges(List<FacetRanges> facetRanges) {
    this.facetRanges = facetRanges;
  }

  public InteractiveSearchResponse facetLimit(Integer facetLimit) {
    this.facetLimit = facetLimit;
    return this;
  }

  /**
   * The maximum number of facet values to return.
   **/
  @ApiModelProperty("The maximum number of facet values to return.")
  public Integer getFacetLimit() {
    return facetLimit;
  }

  public void setFacetLimit(Integer facetLimit) {
    this.facetLimit = facetLimit;
  }

  public InteractiveSearchResponse qtime(Integer qtime) {
    this.qtime = qtime;
    return this;
  }

  /**
   * Time taken in milliseconds to execute the query.
   **/
  @ApiModelProperty(required = true, value = "Time taken in milliseconds to execute the query.")
  public Integer getQtime() {
    return qtime;
  }

  public void setQtime(Integer qtime) {
    this.qtime = qtime;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because classes are compared with getClass, a subclass instance is never equal to this
    // class, even with identical fields. Lists and maps are compared by content.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InteractiveSearchResponse interactiveSearchResponse = (InteractiveSearchResponse) o;
    return Objects.equals(this.offset, interactiveSearchResponse.offset) &&
        Objects.equals(this.totalMatched, interactiveSearchResponse.totalMatched) &&
        Objects.equals(this.limit, interactiveSearchResponse.limit) &&
        Objects.equals(this.results, interactiveSearchResponse.results) &&
        Objects.equals(this.highlighting, interactiveSearchResponse.highlighting) &&
        Objects.equals(this.facets, interactiveSearchResponse.facets) &&
        Objects.equals(this.facetQueries, interactiveSearchResponse.facetQueries) &&
        Objects.equals(this.facetRanges, interactiveSearchResponse.facetRanges) &&
        Objects.equals(this.facetLimit, interactiveSearchResponse.facetLimit) &&
        Objects.equals(this.qtime, interactiveSearchResponse.qtime);
  }

  /**
   * The same ten fields as equals are hashed, in any fixed order, so the two stay consistent.
   * Changing a field after the object is used as a hash key makes it unfindable.
   */
  @Override
  public int hashCode() {
    return Objects.hash(offset, totalMatched, limit, results, highlighting, facets, facetQueries, facetRanges, facetLimit, qtime);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InteractiveSearchResponse {\n");
    
    sb.append("    offset: ").append(toIndentedString(offset)).append("\n");
    sb.append("    totalMatched: ").append(toIndentedString(totalMatched)).append("\n");
    sb.append("    limit: ").append(toIndentedString(limit)).append("\n");
    sb.append("    results: ").append(toIndentedString(results)).append("\n");
    sb.append("    highlighting: ").append(toIndentedString(highlighting)).append("\n");
    sb.append("    facets: ").append(toIndentedString(facets)).append("\n");
    sb.append("    facetQueries: ").append(toIndentedString(facetQueries)).append("\n");
    sb.append("    facetRanges: ").append(toIndentedString(facetRanges)).append("\n");
    sb.append("    facetLimit: ").append(toIndentedString(facetLimit)).append("\n");
    sb.append("    qtime: ").append(toIndentedString(qtime)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null is rendered as the text "null" instead of failing on toString.
    if (o == null) {
      return "null";
    }
    // Each line after the first is indented to nest under its label. For example, "a\nb" becomes
    // "a\n    b", so a multi-line nested object lines up beneath "results: ".
    return o.toString().replace("\n", "\n    ");
  }

}
