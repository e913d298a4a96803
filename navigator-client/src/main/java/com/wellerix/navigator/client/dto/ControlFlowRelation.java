/*
 * Models one relation for JSON exchange. Jackson maps each annotated field to the key named in its
 * annotation, and the nested TypeEnum converts between the JSON string and a constant. Each field
 * stays null when its key is missing from the JSON or was never set. The first ten fields can be
 * set through a method that returns this or through a void setter. Identity, sources and targets
 * have only getters. equals, hashCode and toString all use the same thirteen fields.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ControlFlowRelation   {
  

  /**
   * Each constant carries its JSON text, which matches its name. The string is what is written and
   * read, not the ordinal, so reordering constants leaves the wire format unchanged, but editing a
   * string changes it.
   */
  public static enum TypeEnum {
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
      // String.valueOf would print a null value as the word null, but every constant here passes a
      // non-null string, so the result equals getValue.
      return String.valueOf(value);
    }

    /**
     * Jackson calls this to turn a JSON string into a constant. It scans the seven constants in
     * declaration order and compares exactly and case-sensitively, so "ALIAS" yields ALIAS while
     * "alias" yields null instead of an exception.
     */
    @JsonCreator
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // Reached for any text that matches no constant, including null, because String.equals(null)
      // is false.
      return null;
    }
  }

  /**
   * Accepts any of the seven constants, and the class itself does not check which one is stored.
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
   * Boolean wrappers keep three states: true, false, or null when unset. The isX getters return
   * the wrapper, so unboxing a null result into a primitive boolean throws NullPointerException.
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
   * No setter or chaining method exists for identity, sources or targets. In this class they only
   * get values when Jackson writes these annotated fields while reading JSON.
   */
  @JsonProperty("identity")
  private Long identity = null;

  @JsonProperty("sources")
  private MultiEntityReference sources = null;

  @JsonProperty("targets")
  private MultiEntityReference targets = null;

  /**
   * Sets the field and returns this, so calls chain, as in new
   * ControlFlowRelation().type(TypeEnum.CONTROL_FLOW).namespace("x"). Every other chaining method
   * here follows the same pattern.
   */
  public ControlFlowRelation type(TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * Get type
   * @return type
  **/
  @ApiModelProperty(value = "")
  
    public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public ControlFlowRelation propagatorId(Long propagatorId) {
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

  public ControlFlowRelation extractorRunId(String extractorRunId) {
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

  public ControlFlowRelation namespace(String namespace) {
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

  public ControlFlowRelation operationEndTime(Long operationEndTime) {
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

  public ControlFlowRelation partial(Boolean partial) {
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

  public ControlFlowRelation propagatable(Boolean propagatable) {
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

  public ControlFlowRelation unlinked(Boolean unlinked) {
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

  public ControlFlowRelation userSpecified(Boolean userSpecified) {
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
   * Stores the caller's list itself rather than a copy, so later changes made through
   * addUnlinkedEndPointIdsItem or by the caller are seen by both.
   */
  public ControlFlowRelation unlinkedEndPointIds(List<String> unlinkedEndPointIds) {
    this.unlinkedEndPointIds = unlinkedEndPointIds;
    return this;
  }

  /**
   * The list starts null, and the first call creates an ArrayList, so adding two ids to a fresh
   * object gives a list of size two. If a list was set before, items go into that list.
   */
  public ControlFlowRelation addUnlinkedEndPointIdsItem(String unlinkedEndPointIdsItem) {
    if (this.unlinkedEndPointIds == null) {
      this.unlinkedEndPointIds = new ArrayList<String>();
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
    // Returns the internal list, not a copy, so the caller's edits change this object and its
    // equals and hashCode results.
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
   * Get sources
   * @return sources
  **/
  @ApiModelProperty(value = "")
  
    public MultiEntityReference getSources() {
    return sources;
  }

   /**
   * Get targets
   * @return targets
  **/
  @ApiModelProperty(value = "")
  
    public MultiEntityReference getTargets() {
    return targets;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because of the getClass check, a subclass instance is never equal to this class, and a
    // DataFlowRelation with identical values is never equal to it either.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ControlFlowRelation controlFlowRelation = (ControlFlowRelation) o;
    // Objects.equals treats two nulls as equal, so two freshly created objects compare equal. The
    // id lists compare element by element, in order.
    return Objects.equals(this.type, controlFlowRelation.type) &&
        Objects.equals(this.propagatorId, controlFlowRelation.propagatorId) &&
        Objects.equals(this.extractorRunId, controlFlowRelation.extractorRunId) &&
        Objects.equals(this.namespace, controlFlowRelation.namespace) &&
        Objects.equals(this.operationEndTime, controlFlowRelation.operationEndTime) &&
        Objects.equals(this.partial, controlFlowRelation.partial) &&
        Objects.equals(this.propagatable, controlFlowRelation.propagatable) &&
        Objects.equals(this.unlinked, controlFlowRelation.unlinked) &&
        Objects.equals(this.userSpecified, controlFlowRelation.userSpecified) &&
        Objects.equals(this.unlinkedEndPointIds, controlFlowRelation.unlinkedEndPointIds) &&
        Objects.equals(this.identity, controlFlowRelation.identity) &&
        Objects.equals(this.sources, controlFlowRelation.sources) &&
        Objects.equals(this.targets, controlFlowRelation.targets);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields that equals compares, so equal objects give equal hash
    // codes. Changing any field after the object is placed in a hash-based collection changes its
    // hash.
    return Objects.hash(type, propagatorId, extractorRunId, namespace, operationEndTime, partial, propagatable, unlinked, userSpecified, unlinkedEndPointIds, identity, sources, targets);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ControlFlowRelation {\n");
    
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
    sb.append("    sources: ").append(toIndentedString(sources)).append("\n");
    sb.append("    targets: ").append(toIndentedString(targets)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      // A null field prints as the word null rather than throwing.
      return "null";
    }
    // Indents each line after the first in a nested value by four spaces, so a value printing
    // "a\nb" becomes "a\n    b" under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
