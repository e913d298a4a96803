package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contains extra facet fields to add to the solr query.
 **/
@ApiModel(description = "Contains extra facet fields to add to the solr query.")

public class InteractiveSearchPostWrapperV13 {
  @JsonProperty("query")
  private String query = null;

  /**
   * The facet, filter and range lists stay null until they are set or until the first add...Item
   * call creates an ArrayList.
   */
  @JsonProperty("facetFields")
  private List<String> facetFields = null;

  @JsonProperty("facetPrefix")
  private String facetPrefix = null;

  @JsonProperty("facetQueries")
  private List<String> facetQueries = null;

  /**
   * Each FacetRange needs fieldName, start, end and gap set; nothing in this class checks that.
   */
  @JsonProperty("facetRanges")
  private List<FacetRange> facetRanges = null;

  @JsonProperty("facetDateRanges")
  private List<FacetDateRange> facetDateRanges = null;

  /**
   * Filter query strings are stored as given, including local params such as {!tag=st}; nothing
   * here parses or escapes them.
   */
  @JsonProperty("filterQueries")
  private List<String> filterQueries = null;

  /**
   * This is a boxed Boolean, so null is a third state distinct from an explicit false.
   */
  @JsonProperty("defaultFacetCounts")
  private Boolean defaultFacetCounts = null;

  /**
   * A value of -1 asks for all facet results. This limit is separate from the limit on returned
   * search results.
   */
  @JsonProperty("facetLimit")
  private Integer facetLimit = null;

  public InteractiveSearchPostWrapperV13 query(String query) {
    this.query = query;
    return this;
  }

  /**
   * Query to filter elements. Try * for testing.
   **/
  @ApiModelProperty("Query to filter elements. Try * for testing.")
  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * Keeps the caller's list itself, not a copy. Later changes to that list, and later
   * addFacetFieldsItem calls, affect both the list and this request.
   */
  public InteractiveSearchPostWrapperV13 facetFields(List<String> facetFields) {
    this.facetFields = facetFields;
    return this;
  }

  /**
   * Creates an ArrayList on first use and keeps duplicates and nulls. If a fixed-size or
   * unmodifiable list was set earlier, add throws UnsupportedOperationException.
   */
  public InteractiveSearchPostWrapperV13 addFacetFieldsItem(String facetFieldsItem) {
    if (this.facetFields == null) {
      this.facetFields = new ArrayList<String>();
    }
    this.facetFields.add(facetFieldsItem);
    return this;
  }

  /**
   * Fields on which the results must be faceted. Try sourceType for testing.
   **/
  @ApiModelProperty("Fields on which the results must be faceted. Try sourceType for testing.")
  public List<String> getFacetFields() {
    return facetFields;
  }

  public void setFacetFields(List<String> facetFields) {
    this.facetFields = facetFields;
  }

  public InteractiveSearchPostWrapperV13 facetPrefix(String facetPrefix) {
    this.facetPrefix = facetPrefix;
    return this;
  }

  /**
   * Limits the facet values to only those that start with the specified prefix. E.g. If we are faceting on tags, and there are tags starting with in_ and out_, we can limit faceting to those starting with in_ by setting this parameter to in_
   **/
  @ApiModelProperty("Limits the facet values to only those that start with the specified prefix. E.g. If we are faceting on tags, and there are tags starting with in_ and out_, we can limit faceting to those starting with in_ by setting this parameter to in_")
  public String getFacetPrefix() {
    return facetPrefix;
  }

  public void setFacetPrefix(String facetPrefix) {
    this.facetPrefix = facetPrefix;
  }

  public InteractiveSearchPostWrapperV13 facetQueries(List<String> facetQueries) {
    this.facetQueries = facetQueries;
    return this;
  }

  public InteractiveSearchPostWrapperV13 addFacetQueriesItem(String facetQueriesItem) {
    if (this.facetQueries == null) {
      this.facetQueries = new ArrayList<String>();
    }
    this.facetQueries.add(facetQueriesItem);
    return this;
  }

  /**
   * Arbitrary facet queries. Specify a solr expression to get a facet count for the results.<br />Example to get a count of entities created in the last week:<br />created:[NOW/DAY-7DAYS TO NOW/DAY+1DAY]
   **/
  @ApiModelProperty("Arbitrary facet queries. Specify a solr expression to get a facet count for the results.<br />Example to get a count of entities created in the last week:<br />created:[NOW/DAY-7DAYS TO NOW/DAY+1DAY]")
  public List<String> getFacetQueries() {
    return facetQueries;
  }

  public void setFacetQueries(List<String> facetQueries) {
    this.facetQueries = facetQueries;
  }

  public InteractiveSearchPostWrapperV13 facetRanges(List<FacetRange> facetRanges) {
    this.facetRanges = facetRanges;
    return this;
  }

  /**
   * Adds the same FacetRange object, not a copy, so changing it afterwards changes this request.
   */
  public InteractiveSearchPostWrapperV13 addFacetRangesItem(FacetRange facetRangesItem) {
    if (this.facetRanges == null) {
      this.facetRanges = new ArrayList<FacetRange>();
    }
    this.facetRanges.add(facetRangesItem);
    return this;
  }

  /**
   * Fields on which to provide a numeric facet range. Required keys are \"fieldName\", \"start\", \"end\", and \"gap\". Gap represents the size of each facet range.<br />Example to facet the 'size' field from 0 bytes to 1GB in chunks of 1MB:<br />{\"fieldName\":\"size\",\"start\":0,\"end\":10000,\"gap\":1000}
   **/
  @ApiModelProperty("Fields on which to provide a numeric facet range. Required keys are \"fieldName\", \"start\", \"end\", and \"gap\". Gap represents the size of each facet range.<br />Example to facet the 'size' field from 0 bytes to 1GB in chunks of 1MB:<br />{\"fieldName\":\"size\",\"start\":0,\"end\":10000,\"gap\":1000}")
  public List<FacetRange> getFacetRanges() {
    return facetRanges;
  }

  public void setFacetRanges(List<FacetRange> facetRanges) {
    this.facetRanges = facetRanges;
  }

  public InteractiveSearchPostWrapperV13 facetDateRanges(List<FacetDateRange> facetDateRanges) {
    this.facetDateRanges = facetDateRanges;
    return this;
  }

  public InteractiveSearchPostWrapperV13 addFacetDateRangesItem(FacetDateRange facetDateRangesItem) {
    if (this.facetDateRanges == null) {
      this.facetDateRanges = new ArrayList<FacetDateRange>();
    }
    this.facetDateRanges.add(facetDateRangesItem);
    return this;
  }

  /**
   * Fields on which to provide a date facet range. Required keys are \"fieldName\", \"start\", \"end\", and \"gap\". The start and end dates are formatted as YYYY-MM-DDThh:mm:ssZ. Gap represents the size of each facet range and uses DateMathParser syntax (ex: \"+1YEAR\").<br />Example to facet the 'created' field from January 1st, 2010 to January 1st, 2015 in chunks of one year:<br />{\"fieldName\":\"created\",\"start\":\"2010-01-01T00:00:00Z\",\"end\":\"2015-01-01T00:00:00Z\",\"gap\":\"+1YEAR\"}
   **/
  @ApiModelProperty("Fields on which to provide a date facet range. Required keys are \"fieldName\", \"start\", \"end\", and \"gap\". The start and end dates are formatted as YYYY-MM-DDThh:mm:ssZ. Gap represents the size of each facet range and uses DateMathParser syntax (ex: \"+1YEAR\").<br />Example to facet the 'created' field from January 1st, 2010 to January 1st, 2015 in chunks of one year:<br />{\"fieldName\":\"created\",\"start\":\"2010-01-01T00:00:00Z\",\"end\":\"2015-01-01T00:00:00Z\",\"gap\":\"+1YEAR\"}")
  public List<FacetDateRange> getFacetDateRanges() {
    return facetDateRanges;
  }

  public void setFacetDateRanges(List<FacetDateRange> facetDateRanges) {
    this.facetDateRanges = facetDateRanges;
  }

  public InteractiveSearchPostWrapperV13 filterQueries(List<String> filterQueries) {
    this.filterQueries = filterQueries;
    return this;
  }

  public InteractiveSearchPostWrapperV13 addFilterQueriesItem(String filterQueriesItem) {
    if (this.filterQueries == null) {
      this.filterQueries = new ArrayList<String>();
    }
    this.filterQueries.add(filterQueriesItem);
    return this;
  }

  /**
   * Additional filter queries. This is passed directly to solr and can include a tag name.<br />Example to filter PIG and HDFS sourceTypes and save as tag \"st\":<br />{!tag=st} sourceType:PIG OR sourceType:HDFS
   **/
  @ApiModelProperty("Additional filter queries. This is passed directly to solr and can include a tag name.<br />Example to filter PIG and HDFS sourceTypes and save as tag \"st\":<br />{!tag=st} sourceType:PIG OR sourceType:HDFS")
  public List<String> getFilterQueries() {
    return filterQueries;
  }

  public void setFilterQueries(List<String> filterQueries) {
    this.filterQueries = filterQueries;
  }

  public InteractiveSearchPostWrapperV13 defaultFacetCounts(Boolean defaultFacetCounts) {
    this.defaultFacetCounts = defaultFacetCounts;
    return this;
  }

  /**
   * Controls whether the cached default faceting results are returned, default false. Changing the value from its default is not recommended.
   **/
  @ApiModelProperty("Controls whether the cached default faceting results are returned, default false. Changing the value from its default is not recommended.")
  public Boolean isDefaultFacetCounts() {
    // The getter has an is prefix but returns a Boolean wrapper. The field's @JsonProperty is what
    // puts defaultFacetCounts in the JSON.
    return defaultFacetCounts;
  }

  public void setDefaultFacetCounts(Boolean defaultFacetCounts) {
    this.defaultFacetCounts = defaultFacetCounts;
  }

  public InteractiveSearchPostWrapperV13 facetLimit(Integer facetLimit) {
    this.facetLimit = facetLimit;
    return this;
  }

  /**
   * The max number of facet results to return. Pass in -1 to return all facet results (fields with lots of unique values may require more memory and processing time). By default only the top 5 (by count) facets are returned, except for sourceType/type fields where all results are returned. Note that the facetLimit parameter here is different from the limit parameter which controls the number of search results returned.
   **/
  @ApiModelProperty("The max number of facet results to return. Pass in -1 to return all facet results (fields with lots of unique values may require more memory and processing time). By default only the top 5 (by count) facets are returned, except for sourceType/type fields where all results are returned. Note that the facetLimit parameter here is different from the limit parameter which controls the number of search results returned.")
  public Integer getFacetLimit() {
    return facetLimit;
  }

  public void setFacetLimit(Integer facetLimit) {
    this.facetLimit = facetLimit;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so a subclass instance is never equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InteractiveSearchPostWrapperV13 interactiveSearchPostWrapperV13 = (InteractiveSearchPostWrapperV13) o;
    // List fields compare element by element in order, so facetFields ["a","b"] and ["b","a"] make
    // two requests unequal. A null list and an empty list also differ.
    return Objects.equals(this.query, interactiveSearchPostWrapperV13.query) &&
        Objects.equals(this.facetFields, interactiveSearchPostWrapperV13.facetFields) &&
        Objects.equals(this.facetPrefix, interactiveSearchPostWrapperV13.facetPrefix) &&
        Objects.equals(this.facetQueries, interactiveSearchPostWrapperV13.facetQueries) &&
        Objects.equals(this.facetRanges, interactiveSearchPostWrapperV13.facetRanges) &&
        Objects.equals(this.facetDateRanges, interactiveSearchPostWrapperV13.facetDateRanges) &&
        Objects.equals(this.filterQueries, interactiveSearchPostWrapperV13.filterQueries) &&
        Objects.equals(this.defaultFacetCounts, interactiveSearchPostWrapperV13.defaultFacetCounts) &&
        Objects.equals(this.facetLimit, interactiveSearchPostWrapperV13.facetLimit);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields as equals. Because the lists are mutable, changing one after
    // using the request as a hash key breaks lookups.
    return Objects.hash(query, facetFields, facetPrefix, facetQueries, facetRanges, facetDateRanges, filterQueries, defaultFacetCounts, facetLimit);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InteractiveSearchPostWrapperV13 {\n");
    
    sb.append("    query: ").append(toIndentedString(query)).append("\n");
    sb.append("    facetFields: ").append(toIndentedString(facetFields)).append("\n");
    sb.append("    facetPrefix: ").append(toIndentedString(facetPrefix)).append("\n");
    sb.append("    facetQueries: ").append(toIndentedString(facetQueries)).append("\n");
    sb.append("    facetRanges: ").append(toIndentedString(facetRanges)).append("\n");
    sb.append("    facetDateRanges: ").append(toIndentedString(facetDateRanges)).append("\n");
    sb.append("    filterQueries: ").append(toIndentedString(filterQueries)).append("\n");
    sb.append("    defaultFacetCounts: ").append(toIndentedString(defaultFacetCounts)).append("\n");
    sb.append("    facetLimit: ").append(toIndentedString(facetLimit)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Nested values such as a list of FacetRange print multi-line text. This indents those lines
    // by four spaces so they stay under their label.
    return o.toString().replace("\n", "\n    ");
  }

}
