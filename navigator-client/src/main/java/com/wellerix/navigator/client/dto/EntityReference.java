package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Reference to the one entity at an end of a relation.
 **/
@ApiModel(description = "Reference to the one entity at an end of a relation.")

public class EntityReference {
  /**
   * Only the id is sent as JSON; equals, hashCode and toString all depend on this one field.
   */
  @JsonProperty("entityId")
  private String entityId = null;

  public EntityReference entityId(String entityId) {
    this.entityId = entityId;
    return this;
  }

   /**
   * Id of the referenced entity.
   * @return entityId
  **/
  @ApiModelProperty(value = "Id of the referenced entity.")
  public String getEntityId() {
    return entityId;
  }

  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Reached only when both objects are exactly EntityReference, because getClass() rejects
    // subclasses. Two references with null ids count as equal.
    EntityReference entityReference = (EntityReference) o;
    return Objects.equals(this.entityId, entityReference.entityId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(entityId);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EntityReference {\n");
    
    sb.append("    entityId: ").append(toIndentedString(entityId)).append("\n");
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
    // Indents every line after the first by four spaces so a multi-line value stays nested under
    // its label.
    return o.toString().replace("\n", "\n    ");
  }

}
