package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Facet range details of a field in a search response: the range bounds along with their counts.
 **/
@ApiModel(description = "Facet range details of a field in a search response: the range bounds along with their counts.")

public class FacetRanges {
  @JsonProperty("fieldName")
  private String fieldName = null;

  /**
   * Maps a range's lower bound, as a string, to the number of results in that range. It stays null
   * until it is set or until the first putCountsItem call.
   */
  @JsonProperty("counts")
  private Map<String, Long> counts = null;

  public FacetRanges fieldName(String fieldName) {
    this.fieldName = fieldName;
    return this;
  }

   /**
   * Field on which the results were faceted by range.
   * @return fieldName
  **/
  @ApiModelProperty(value = "Field on which the results were faceted by range.")
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  /**
   * Keeps the caller's map itself, not a copy, so later changes to that map show here.
   */
  public FacetRanges counts(Map<String, Long> counts) {
    this.counts = counts;
    return this;
  }

  /**
   * Creates a HashMap on first use. Putting an existing key replaces its earlier count.
   */
  public FacetRanges putCountsItem(String key, Long countsItem) {
    if (this.counts == null) {
      this.counts = new HashMap<String, Long>();
    }
    this.counts.put(key, countsItem);
    return this;
  }

   /**
   * Count of the results in each facet range, keyed by the range's lower bound.
   * @return counts
  **/
  @ApiModelProperty(value = "Count of the results in each facet range, keyed by the range's lower bound.")
  public Map<String, Long> getCounts() {
    return counts;
  }

  public void setCounts(Map<String, Long> counts) {
    this.counts = counts;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FacetRanges facetRanges = (FacetRanges) o;
    // Map equality ignores entry order, so two objects with the same counts are equal whatever map
    // type holds them.
    return Objects.equals(this.fieldName, facetRanges.fieldName) &&
        Objects.equals(this.counts, facetRanges.counts);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldName, counts);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FacetRanges {\n");
    
    sb.append("    fieldName: ").append(toIndentedString(fieldName)).append("\n");
    sb.append("    counts: ").append(toIndentedString(counts)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
