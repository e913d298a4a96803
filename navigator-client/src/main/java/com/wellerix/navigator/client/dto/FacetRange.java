package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A numeric facet range of a search: the field to facet, the start and end of the range, and the gap that is the size of each facet range. E.g. {"fieldName":"size","start":0,"end":10000,"gap":1000}
 **/
@ApiModel(description = "A numeric facet range of a search: the field to facet, the start and end of the range, and the gap that is the size of each facet range. E.g. {\"fieldName\":\"size\",\"start\":0,\"end\":10000,\"gap\":1000}")

public class FacetRange {
  @JsonProperty("fieldName")
  private String fieldName = null;

  /**
   * The bounds are boxed Long so that an unset bound stays null instead of reading as 0.
   */
  @JsonProperty("start")
  private Long start = null;

  @JsonProperty("end")
  private Long end = null;

  /**
   * With start 0, end 10000 and gap 1000, the span splits into (10000 - 0) / 1000 = 10 ranges.
   * Nothing here checks that gap is positive or that start is below end.
   */
  @JsonProperty("gap")
  private Long gap = null;

  public FacetRange fieldName(String fieldName) {
    this.fieldName = fieldName;
    return this;
  }

   /**
   * Field on which to provide the numeric facet range.
   * @return fieldName
  **/
  @ApiModelProperty(value = "Field on which to provide the numeric facet range.")
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public FacetRange start(Long start) {
    this.start = start;
    return this;
  }

   /**
   * Start of the range.
   * @return start
  **/
  @ApiModelProperty(value = "Start of the range.")
  public Long getStart() {
    return start;
  }

  public void setStart(Long start) {
    this.start = start;
  }

  public FacetRange end(Long end) {
    this.end = end;
    return this;
  }

   /**
   * End of the range.
   * @return end
  **/
  @ApiModelProperty(value = "End of the range.")
  public Long getEnd() {
    return end;
  }

  public void setEnd(Long end) {
    this.end = end;
  }

  public FacetRange gap(Long gap) {
    this.gap = gap;
    return this;
  }

   /**
   * Size of each facet range.
   * @return gap
  **/
  @ApiModelProperty(value = "Size of each facet range.")
  public Long getGap() {
    return gap;
  }

  public void setGap(Long gap) {
    this.gap = gap;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match: a subclass instance is never equal, which keeps equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FacetRange facetRange = (FacetRange) o;
    return Objects.equals(this.fieldName, facetRange.fieldName) &&
        Objects.equals(this.start, facetRange.start) &&
        Objects.equals(this.end, facetRange.end) &&
        Objects.equals(this.gap, facetRange.gap);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal ranges hash alike. Changing a field after putting
    // the object in a hash set hides it from lookup.
    return Objects.hash(fieldName, start, end, gap);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FacetRange {\n");
    
    sb.append("    fieldName: ").append(toIndentedString(fieldName)).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    gap: ").append(toIndentedString(gap)).append("\n");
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
    // Indents continuation lines by four spaces and prints null fields as null.
    return o.toString().replace("\n", "\n    ");
  }

}
