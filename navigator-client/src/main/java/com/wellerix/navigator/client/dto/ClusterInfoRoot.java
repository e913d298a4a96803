/*
 * Holds one list of Cluster values that Jackson reads from and writes to JSON, with a chaining
 * setter, an add-one-item method and bean accessors for it. The list starts null and is created
 * only when the first item is added, and equals, hashCode and toString all depend on that single
 * list.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Cluster information Root object for use with the rest API.")

public class ClusterInfoRoot   {
  
  /**
   * The JSON key comes from this annotation, so renaming the Java field leaves the wire name
   * unchanged.
   */
  @JsonProperty("getclusterInfos")
  private List<Cluster> getclusterInfos = null;

  public ClusterInfoRoot getclusterInfos(List<Cluster> getclusterInfos) {
    this.getclusterInfos = getclusterInfos;
    return this;
  }

  /**
   * A fresh object has a null list, so the first call creates an ArrayList. When a list was passed
   * in earlier, the item is appended to that same caller-owned list, which must accept add.
   */
  public ClusterInfoRoot addGetclusterInfosItem(Cluster getclusterInfosItem) {
    if (this.getclusterInfos == null) {
      this.getclusterInfos = new ArrayList<Cluster>();
    }
    this.getclusterInfos.add(getclusterInfosItem);
    return this;
  }

   /**
   * Get getclusterInfos
   * @return getclusterInfos
  **/
  @ApiModelProperty(value = "")
  
    public List<Cluster> getGetclusterInfos() {
    return getclusterInfos;
  }

  public void setGetclusterInfos(List<Cluster> getclusterInfos) {
    this.getclusterInfos = getclusterInfos;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means a subclass instance never equals an instance of this class, even
    // with the same list.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ClusterInfoRoot clusterInfoRoot = (ClusterInfoRoot) o;
    return Objects.equals(this.getclusterInfos, clusterInfoRoot.getclusterInfos);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getclusterInfos);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ClusterInfoRoot {\n");
    
    sb.append("    getclusterInfos: ").append(toIndentedString(getclusterInfos)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents the text of nested multi-line values, so a value printing "a\nb" becomes "a\n    b"
    // and lines up under the field label.
    return o.toString().replace("\n", "\n    ");
  }
}
