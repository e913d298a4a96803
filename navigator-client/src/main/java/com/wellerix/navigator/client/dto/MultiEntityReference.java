/*
 * A Jackson-mapped value holding the list of entity ids at one end of a relation, with chaining
 * setters for building it, equality over that list and a multi-line toString.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Reference to the entities at an end of a relation.
 **/
@ApiModel(description = "Reference to the entities at an end of a relation.")

public class MultiEntityReference {
  /**
   * Starts as null rather than empty, so an unset list and an empty list are unequal.
   */
  @JsonProperty("entityIds")
  private List<String> entityIds = null;

  /**
   * Stores the caller's list itself, so later changes to that list show here.
   */
  public MultiEntityReference entityIds(List<String> entityIds) {
    this.entityIds = entityIds;
    return this;
  }

  public MultiEntityReference addEntityIdsItem(String entityIdsItem) {
    // Creates the list on the first add, so calling addEntityIdsItem("2") and then
    // addEntityIdsItem("3") on a new object gives [2, 3].
    if (this.entityIds == null) {
      this.entityIds = new ArrayList<String>();
    }
    this.entityIds.add(entityIdsItem);
    return this;
  }

   /**
   * Ids of the referenced entities.
   * @return entityIds
  **/
  @ApiModelProperty(value = "Ids of the referenced entities.")
  public List<String> getEntityIds() {
    return entityIds;
  }

  public void setEntityIds(List<String> entityIds) {
    this.entityIds = entityIds;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MultiEntityReference multiEntityReference = (MultiEntityReference) o;
    // Lists compare by element and order, so [2, 3] differs from [3, 2]; two null lists are equal.
    return Objects.equals(this.entityIds, multiEntityReference.entityIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(entityIds);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MultiEntityReference {\n");
    
    sb.append("    entityIds: ").append(toIndentedString(entityIds)).append("\n");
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
    // Indents every line after the first by four spaces, so nested output lines up under its field
    // name.
    return o.toString().replace("\n", "\n    ");
  }

}
