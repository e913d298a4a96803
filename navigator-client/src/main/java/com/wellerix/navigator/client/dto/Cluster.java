package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Information about a cluster, as listed in a {@link ClusterInfoRoot}.
 **/
@ApiModel(description = "Information about a cluster, as listed in a {@link ClusterInfoRoot}.")

public class Cluster {
  @JsonProperty("name")
  private String name = null;

  /**
   * This sets the name and returns this for chaining.
   */
  public Cluster name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Name of the cluster.
   * @return name
  **/
  @ApiModelProperty(value = "Name of the cluster.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes means an instance of a subclass never equals a Cluster.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Cluster cluster = (Cluster) o;
    return Objects.equals(this.name, cluster.name);
  }

  @Override
  public int hashCode() {
    // The hash uses only name, matching equals.
    return Objects.hash(name);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Cluster {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
    // Nested multi-line values stay indented under their field.
    return o.toString().replace("\n", "\n    ");
  }

}
