/*
 * Holds one link of the lineage graph as a Jackson-mapped bean: an id plus four nullable Boolean
 * flags, each readable through an is-getter and writable through either a setter or a chaining
 * method that returns this. equals, hashCode and toString all cover the same five fields, so links
 * with matching values compare and hash alike. toString indents any multi-line field output by
 * four spaces through toIndentedString.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Class to store information about a link in the lineage graph. A {@link LineageNode} contains a set of these to point to parent and children.
 **/
@ApiModel(description = "Class to store information about a link in the lineage graph. A {@link LineageNode} contains a set of these to point to parent and children.")

public class LineageLink {
  /**
   * Fields start as null rather than false, so a property missing from the JSON stays distinct
   * from an explicit false.
   */
  @JsonProperty("id")
  private Long id = null;

  @JsonProperty("userSpecified")
  private Boolean userSpecified = null;

  @JsonProperty("summary")
  private Boolean summary = null;

  @JsonProperty("childLink")
  private Boolean childLink = null;

  @JsonProperty("deleteEntityLink")
  private Boolean deleteEntityLink = null;

  /**
   * Returns this so calls chain, e.g. new LineageLink().id(7L).childLink(true).
   */
  public LineageLink id(Long id) {
    this.id = id;
    return this;
  }

  @ApiModelProperty("")
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public LineageLink userSpecified(Boolean userSpecified) {
    this.userSpecified = userSpecified;
    return this;
  }

  @ApiModelProperty("")
  public Boolean isUserSpecified() {
    // Returns a Boolean that is null until set, so unboxing it into a boolean throws
    // NullPointerException for an unset flag.
    return userSpecified;
  }

  public void setUserSpecified(Boolean userSpecified) {
    this.userSpecified = userSpecified;
  }

  public LineageLink summary(Boolean summary) {
    this.summary = summary;
    return this;
  }

  @ApiModelProperty("")
  public Boolean isSummary() {
    return summary;
  }

  public void setSummary(Boolean summary) {
    this.summary = summary;
  }

  public LineageLink childLink(Boolean childLink) {
    this.childLink = childLink;
    return this;
  }

  @ApiModelProperty("")
  public Boolean isChildLink() {
    return childLink;
  }

  public void setChildLink(Boolean childLink) {
    this.childLink = childLink;
  }

  public LineageLink deleteEntityLink(Boolean deleteEntityLink) {
    this.deleteEntityLink = deleteEntityLink;
    return this;
  }

  @ApiModelProperty("")
  public Boolean isDeleteEntityLink() {
    return deleteEntityLink;
  }

  public void setDeleteEntityLink(Boolean deleteEntityLink) {
    this.deleteEntityLink = deleteEntityLink;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes instead of using instanceof means a subclass instance never equals a plain
    // LineageLink, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LineageLink lineageLink = (LineageLink) o;
    // Objects.equals treats two nulls as equal, so two freshly built links with nothing set are
    // equal.
    return Objects.equals(this.id, lineageLink.id) &&
        Objects.equals(this.userSpecified, lineageLink.userSpecified) &&
        Objects.equals(this.summary, lineageLink.summary) &&
        Objects.equals(this.childLink, lineageLink.childLink) &&
        Objects.equals(this.deleteEntityLink, lineageLink.deleteEntityLink);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, keeping equal links at equal hash codes.
    return Objects.hash(id, userSpecified, summary, childLink, deleteEntityLink);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LineageLink {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    userSpecified: ").append(toIndentedString(userSpecified)).append("\n");
    sb.append("    summary: ").append(toIndentedString(summary)).append("\n");
    sb.append("    childLink: ").append(toIndentedString(childLink)).append("\n");
    sb.append("    deleteEntityLink: ").append(toIndentedString(deleteEntityLink)).append("\n");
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
    // A value printing "a\nb" becomes "a\n    b", so continuation lines line up under the field
    // label.
    return o.toString().replace("\n", "\n    ");
  }

}
