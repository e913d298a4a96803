package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A date facet range of a search. The start and end dates are formatted as YYYY-MM-DDThh:mm:ssZ; the gap is the size of each facet range in DateMathParser syntax. E.g. {"fieldName":"created","start":"2010-01-01T00:00:00Z","end":"2015-01-01T00:00:00Z","gap":"+1YEAR"}
 **/
@ApiModel(description = "A date facet range of a search. The start and end dates are formatted as YYYY-MM-DDThh:mm:ssZ; the gap is the size of each facet range in DateMathParser syntax. E.g. {\"fieldName\":\"created\",\"start\":\"2010-01-01T00:00:00Z\",\"end\":\"2015-01-01T00:00:00Z\",\"gap\":\"+1YEAR\"}")

public class FacetDateRange {
  @JsonProperty("fieldName")
  private String fieldName = null;

  /**
   * Start and end are kept as plain strings. Nothing here checks the YYYY-MM-DDThh:mm:ssZ format,
   * so any text is stored as given.
   */
  @JsonProperty("start")
  private String start = null;

  @JsonProperty("end")
  private String end = null;

  /**
   * With start 2010-01-01T00:00:00Z, end 2015-01-01T00:00:00Z and gap "+1YEAR", the span splits
   * into five one-year ranges.
   */
  @JsonProperty("gap")
  private String gap = null;

  public FacetDateRange fieldName(String fieldName) {
    this.fieldName = fieldName;
    return this;
  }

   /**
   * Field on which to provide the date facet range.
   * @return fieldName
  **/
  @ApiModelProperty(value = "Field on which to provide the date facet range.")
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public FacetDateRange start(String start) {
    this.start = start;
    return this;
  }

   /**
   * Start date, formatted as YYYY-MM-DDThh:mm:ssZ.
   * @return start
  **/
  @ApiModelProperty(value = "Start date, formatted as YYYY-MM-DDThh:mm:ssZ.")
  public String getStart() {
    return start;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public FacetDateRange end(String end) {
    this.end = end;
    return this;
  }

   /**
   * End date, formatted as YYYY-MM-DDThh:mm:ssZ.
   * @return end
  **/
  @ApiModelProperty(value = "End date, formatted as YYYY-MM-DDThh:mm:ssZ.")
  public String getEnd() {
    return end;
  }

  public void setEnd(String end) {
    this.end = end;
  }

  /**
   * Returns this, so a whole range can be built in one chained expression.
   */
  public FacetDateRange gap(String gap) {
    this.gap = gap;
    return this;
  }

   /**
   * Size of each facet range, in DateMathParser syntax (ex: "+1YEAR").
   * @return gap
  **/
  @ApiModelProperty(value = "Size of each facet range, in DateMathParser syntax (ex: \"+1YEAR\").")
  public String getGap() {
    return gap;
  }

  public void setGap(String gap) {
    this.gap = gap;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof keeps equals symmetric: a subclass
    // instance never equals a FacetDateRange.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FacetDateRange facetDateRange = (FacetDateRange) o;
    return Objects.equals(this.fieldName, facetDateRange.fieldName) &&
        Objects.equals(this.start, facetDateRange.start) &&
        Objects.equals(this.end, facetDateRange.end) &&
        Objects.equals(this.gap, facetDateRange.gap);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal ranges always give equal hashes.
    return Objects.hash(fieldName, start, end, gap);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FacetDateRange {\n");
    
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
    // Indents continuation lines by four spaces. A null field prints as the word null instead of
    // throwing.
    return o.toString().replace("\n", "\n    ");
  }

}
