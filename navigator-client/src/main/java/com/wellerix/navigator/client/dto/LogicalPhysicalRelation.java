/*
 * Holds one typed relation between a logical entity reference and a physical multi-entity
 * reference, as a mutable object that Jackson reads and writes. The nested TypeEnum carries the
 * relation type as a string in JSON. Ten fields have fluent setters, plain setters and getters,
 * and the list of unlinked end-point ids also has an add helper that creates the list lazily.
 * identity, physical and logical have only getters. equals, hashCode and toString cover all
 * thirteen fields.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LogicalPhysicalRelation {
  /**
   * Type of relation.
   */
  public enum TypeEnum {
    DATA_FLOW("DATA_FLOW"),
    
    ALIAS("ALIAS"),
    
    PARENT_CHILD("PARENT_CHILD"),
    
    LOGICAL_PHYSICAL("LOGICAL_PHYSICAL"),
    
    CONJOINT("CONJOINT"),
    
    INSTANCE_OF("INSTANCE_OF"),
    
    CONTROL_FLOW("CONTROL_FLOW");

    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Scans the seven constants in declaration order with an exact, case-sensitive match. Text
     * such as "data_flow", an unknown name or null matches nothing, and the method returns null
     * instead of throwing.
     */
    @JsonCreator
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        // equals is called on the constant's own string, so a null text fails each comparison
        // rather than throwing.
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  /**
   * Jackson reads and writes these private fields under the annotated names. Each starts as null.
   */
  @JsonProperty("type")
  private TypeEnum type = null;

  @JsonProperty("propagatorId")
  private Long propagatorId = null;

  @JsonProperty("extractorRunId")
  private String extractorRunId = null;

  @JsonProperty("namespace")
  private String namespace = null;

  @JsonProperty("operationEndTime")
  private Long operationEndTime = null;

  /**
   * The is-getters return these Boolean wrappers as they are, so unboxing an unset flag into a
   * primitive boolean throws NullPointerException.
   */
  @JsonProperty("partial")
  private Boolean partial = null;

  @JsonProperty("propagatable")
  private Boolean propagatable = null;

  @JsonProperty("unlinked")
  private Boolean unlinked = null;

  @JsonProperty("userSpecified")
  private Boolean userSpecified = null;

  @JsonProperty("unlinkedEndPointIds")
  private List<String> unlinkedEndPointIds = null;

  /**
   * This class has no setter or fluent method for identity, physical or logical. In Java code they
   * stay null unless Jackson fills them through their field annotations during deserialization.
   */
  @JsonProperty("identity")
  private Long identity = null;

  @JsonProperty("physical")
  private MultiEntityReference physical = null;

  @JsonProperty("logical")
  private EntityReference logical = null;

  /**
   * The fluent setters store the value by reference and return this, so calls chain, as in new
   * LogicalPhysicalRelation().type(TypeEnum.ALIAS).partial(false).
   */
  public LogicalPhysicalRelation type(TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * Type of relation.
   * @return type
  **/
  @ApiModelProperty(value = "")
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public LogicalPhysicalRelation propagatorId(Long propagatorId) {
    this.propagatorId = propagatorId;
    return this;
  }

   /**
   * Get propagatorId
   * @return propagatorId
  **/
  @ApiModelProperty(value = "")
  public Long getPropagatorId() {
    return propagatorId;
  }

  public void setPropagatorId(Long propagatorId) {
    this.propagatorId = propagatorId;
  }

  public LogicalPhysicalRelation extractorRunId(String extractorRunId) {
    this.extractorRunId = extractorRunId;
    return this;
  }

   /**
   * Get extractorRunId
   * @return extractorRunId
  **/
  @ApiModelProperty(value = "")
  public String getExtractorRunId() {
    return extractorRunId;
  }

  public void setExtractorRunId(String extractorRunId) {
    this.extractorRunId = extractorRunId;
  }

  public LogicalPhysicalRelation namespace(String namespace) {
    this.namespace = namespace;
    return this;
  }

   /**
   * Get namespace
   * @return namespace
  **/
  @ApiModelProperty(value = "")
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public LogicalPhysicalRelation operationEndTime(Long operationEndTime) {
    this.operationEndTime = operationEndTime;
    return this;
  }

   /**
   * Get operationEndTime
   * @return operationEndTime
  **/
  @ApiModelProperty(value = "")
  public Long getOperationEndTime() {
    return operationEndTime;
  }

  public void setOperationEndTime(Long operationEndTime) {
    this.operationEndTime = operationEndTime;
  }

  public LogicalPhysicalRelation partial(Boolean partial) {
    this.partial = partial;
    return this;
  }

   /**
   * Get partial
   * @return partial
  **/
  @ApiModelProperty(value = "")
  public Boolean isPartial() {
    return partial;
  }

  public void setPartial(Boolean partial) {
    this.partial = partial;
  }

  public LogicalPhysicalRelation propagatable(Boolean propagatable) {
    this.propagatable = propagatable;
    return this;
  }

   /**
   * Get propagatable
   * @return propagatable
  **/
  @ApiModelProperty(value = "")
  public Boolean isPropagatable() {
    return propagatable;
  }

  public void setPropagatable(Boolean propagatable) {
    this.propagatable = propagatable;
  }

  public LogicalPhysicalRelation unlinked(Boolean unlinked) {
    this.unlinked = unlinked;
    return this;
  }

   /**
   * Get unlinked
   * @return unlinked
  **/
  @ApiModelProperty(value = "")
  public Boolean isUnlinked() {
    return unlinked;
  }

  public void setUnlinked(Boolean unlinked) {
    this.unlinked = unlinked;
  }

  public LogicalPhysicalRelation userSpecified(Boolean userSpecified) {
    this.userSpecified = userSpecified;
    return this;
  }

   /**
   * Get userSpecified
   * @return userSpecified
  **/
  @ApiModelProperty(value = "")
  public Boolean isUserSpecified() {
    return userSpecified;
  }

  public void setUserSpecified(Boolean userSpecified) {
    this.userSpecified = userSpecified;
  }

  /**
   * Stores the caller's list itself, so later addUnlinkedEndPointIdsItem calls append to that same
   * list; if the list is unmodifiable, adding throws UnsupportedOperationException.
   */
  public LogicalPhysicalRelation unlinkedEndPointIds(List<String> unlinkedEndPointIds) {
    this.unlinkedEndPointIds = unlinkedEndPointIds;
    return this;
  }

  /**
   * Creates an ArrayList on the first call and then appends. Duplicates and nulls are kept, and
   * insertion order affects equals.
   */
  public LogicalPhysicalRelation addUnlinkedEndPointIdsItem(String unlinkedEndPointIdsItem) {
    if (this.unlinkedEndPointIds == null) {
      this.unlinkedEndPointIds = new ArrayList<>();
    }
    this.unlinkedEndPointIds.add(unlinkedEndPointIdsItem);
    return this;
  }

   /**
   * Get unlinkedEndPointIds
   * @return unlinkedEndPointIds
  **/
  @ApiModelProperty(value = "")
  public List<String> getUnlinkedEndPointIds() {
    return unlinkedEndPointIds;
  }

  public void setUnlinkedEndPointIds(List<String> unlinkedEndPointIds) {
    this.unlinkedEndPointIds = unlinkedEndPointIds;
  }

   /**
   * Get identity
   * @return identity
  **/
  @ApiModelProperty(value = "")
  public Long getIdentity() {
    return identity;
  }

   /**
   * Get physical
   * @return physical
  **/
  @ApiModelProperty(value = "")
  public MultiEntityReference getPhysical() {
    return physical;
  }

   /**
   * Get logical
   * @return logical
  **/
  @ApiModelProperty(value = "")
  public EntityReference getLogical() {
    return logical;
  }


  /**
   * The getClass check keeps subclass instances unequal to this class. The comparison includes the
   * three getter-only fields, so two relations that differ only in identity are not equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LogicalPhysicalRelation logicalPhysicalRelation = (LogicalPhysicalRelation) o;
    return Objects.equals(this.type, logicalPhysicalRelation.type) &&
        Objects.equals(this.propagatorId, logicalPhysicalRelation.propagatorId) &&
        Objects.equals(this.extractorRunId, logicalPhysicalRelation.extractorRunId) &&
        Objects.equals(this.namespace, logicalPhysicalRelation.namespace) &&
        Objects.equals(this.operationEndTime, logicalPhysicalRelation.operationEndTime) &&
        Objects.equals(this.partial, logicalPhysicalRelation.partial) &&
        Objects.equals(this.propagatable, logicalPhysicalRelation.propagatable) &&
        Objects.equals(this.unlinked, logicalPhysicalRelation.unlinked) &&
        Objects.equals(this.userSpecified, logicalPhysicalRelation.userSpecified) &&
        Objects.equals(this.unlinkedEndPointIds, logicalPhysicalRelation.unlinkedEndPointIds) &&
        Objects.equals(this.identity, logicalPhysicalRelation.identity) &&
        Objects.equals(this.physical, logicalPhysicalRelation.physical) &&
        Objects.equals(this.logical, logicalPhysicalRelation.logical);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields that equals compares, keeping equal relations' hash codes
    // equal. Changing a field while the object is a map key or set element makes it unfindable.
    return Objects.hash(type, propagatorId, extractorRunId, namespace, operationEndTime, partial, propagatable, unlinked, userSpecified, unlinkedEndPointIds, identity, physical, logical);
  }


  /**
   * Prints all thirteen fields one per line, indented four spaces. The type prints through
   * TypeEnum.toString, so it shows the same string JSON uses.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LogicalPhysicalRelation {\n");
    
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    propagatorId: ").append(toIndentedString(propagatorId)).append("\n");
    sb.append("    extractorRunId: ").append(toIndentedString(extractorRunId)).append("\n");
    sb.append("    namespace: ").append(toIndentedString(namespace)).append("\n");
    sb.append("    operationEndTime: ").append(toIndentedString(operationEndTime)).append("\n");
    sb.append("    partial: ").append(toIndentedString(partial)).append("\n");
    sb.append("    propagatable: ").append(toIndentedString(propagatable)).append("\n");
    sb.append("    unlinked: ").append(toIndentedString(unlinked)).append("\n");
    sb.append("    userSpecified: ").append(toIndentedString(userSpecified)).append("\n");
    sb.append("    unlinkedEndPointIds: ").append(toIndentedString(unlinkedEndPointIds)).append("\n");
    sb.append("    identity: ").append(toIndentedString(identity)).append("\n");
    sb.append("    physical: ").append(toIndentedString(physical)).append("\n");
    sb.append("    logical: ").append(toIndentedString(logical)).append("\n");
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
    // Adds four spaces after every line break, so a nested reference's multi-line toString lines
    // up under its field label. A null value prints as the text null instead of throwing.
    return o.toString().replace("\n", "\n    ");
  }
}
