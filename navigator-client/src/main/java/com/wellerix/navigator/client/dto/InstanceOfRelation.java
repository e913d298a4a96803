/*
 * Represents one relation record linking a single template entity reference to a multi-entity
 * reference of its instances, as a mutable bean that Jackson maps to and from JSON through
 * annotated private fields. The type field can hold any of the seven TypeEnum values, and nothing
 * in this class sets or checks it. The flags are Boolean wrappers, so each one may be true, false
 * or null when it is absent from the JSON. identity, instances and template have getters only and
 * get their values from JSON binding. equals, hashCode and toString all cover the same thirteen
 * fields.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The data model representation of the relationship between a template entity and its instances.
 */
public class InstanceOfRelation {


    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        /**
         * Every constant's JSON string equals its own name, for example INSTANCE_OF maps to
         * "INSTANCE_OF".
         */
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

        /**
         * Makes Jackson write the type as its plain string instead of an object.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * The match is exact and case-sensitive, so "DATA_FLOW" returns DATA_FLOW. "data_flow", an
         * unknown string or null all return null, which leaves type null instead of causing an
         * error.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }
    /**
     * Starts as null and stays null until set or read from JSON. No default relation type is
     * chosen here.
     */
    @JsonProperty("type")
    private TypeEnum type = null;

    /**
     * Gets or Sets propagatorId
     */
    @JsonProperty("propagatorId")
    private Long propagatorId = null;

    /**
     * Gets or Sets extractorRunId
     */
    @JsonProperty("extractorRunId")
    private String extractorRunId = null;

    /**
     * Gets or Sets namespace
     */
    @JsonProperty("namespace")
    private String namespace = null;

    /**
     * Gets or Sets operationEndTime
     */
    @JsonProperty("operationEndTime")
    private Long operationEndTime = null;

    /**
     * Gets or Sets partial
     */
    @JsonProperty("partial")
    private Boolean partial = null;

    /**
     * Gets or Sets propagatable
     */
    @JsonProperty("propagatable")
    private Boolean propagatable = null;

    /**
     * Gets or Sets unlinked
     */
    @JsonProperty("unlinked")
    private Boolean unlinked = null;

    /**
     * Gets or Sets userSpecified
     */
    @JsonProperty("userSpecified")
    private Boolean userSpecified = null;

    /**
     * Gets or Sets unlinkedEndPointIds
     */
    @JsonProperty("unlinkedEndPointIds")
    private List<String> unlinkedEndPointIds = null;

    /**
     * Gets or Sets identity
     */
    @JsonProperty("identity")
    private Long identity = null;

    /**
     * Gets or Sets instances
     */
    @JsonProperty("instances")
    private MultiEntityReference instances = null;

    /**
     * Gets or Sets template
     */
    @JsonProperty("template")
    private EntityReference template = null;

    /**
     * Fluent setters like this one return this, so calls can be chained, for example new
     * InstanceOfRelation().type(TypeEnum.INSTANCE_OF).partial(false).
     */
    public InstanceOfRelation type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Get type
     * @return type
     **/
    @ApiModelProperty("")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Uses a Long wrapper, so an absent ID stays null rather than 0.
     */
    public InstanceOfRelation propagatorId(Long propagatorId) {
        this.propagatorId = propagatorId;
        return this;
    }

    /**
     * Get propagatorId
     * @return propagatorId
     **/
    @ApiModelProperty("")
    public Long getPropagatorId() {
        return propagatorId;
    }

    public void setPropagatorId(Long propagatorId) {
        this.propagatorId = propagatorId;
    }

    public InstanceOfRelation extractorRunId(String extractorRunId) {
        this.extractorRunId = extractorRunId;
        return this;
    }

    /**
     * Get extractorRunId
     * @return extractorRunId
     **/
    @ApiModelProperty("")
    public String getExtractorRunId() {
        return extractorRunId;
    }

    public void setExtractorRunId(String extractorRunId) {
        this.extractorRunId = extractorRunId;
    }

    public InstanceOfRelation namespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    /**
     * Get namespace
     * @return namespace
     **/
    @ApiModelProperty("")
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Stores whatever Long it is given, including null. No range or unit check is done here.
     */
    public InstanceOfRelation operationEndTime(Long operationEndTime) {
        this.operationEndTime = operationEndTime;
        return this;
    }

    /**
     * Get operationEndTime
     * @return operationEndTime
     **/
    @ApiModelProperty("")
    public Long getOperationEndTime() {
        return operationEndTime;
    }

    public void setOperationEndTime(Long operationEndTime) {
        this.operationEndTime = operationEndTime;
    }

    /**
     * Passing null clears the flag, which is a third state distinct from false.
     */
    public InstanceOfRelation partial(Boolean partial) {
        this.partial = partial;
        return this;
    }

    /**
     * Get partial
     * @return partial
     **/
    @ApiModelProperty("")
    public Boolean isPartial() {
        // Returns the Boolean wrapper, which may be null. Using it directly in a condition such as
        // if (r.isPartial()) unboxes it and throws NullPointerException when the flag was never
        // set.
        return partial;
    }

    public void setPartial(Boolean partial) {
        this.partial = partial;
    }

    public InstanceOfRelation propagatable(Boolean propagatable) {
        this.propagatable = propagatable;
        return this;
    }

    /**
     * Get propagatable
     * @return propagatable
     **/
    @ApiModelProperty("")
    public Boolean isPropagatable() {
        return propagatable;
    }

    public void setPropagatable(Boolean propagatable) {
        this.propagatable = propagatable;
    }

    public InstanceOfRelation unlinked(Boolean unlinked) {
        this.unlinked = unlinked;
        return this;
    }

    /**
     * Get unlinked
     * @return unlinked
     **/
    @ApiModelProperty("")
    public Boolean isUnlinked() {
        // Like the other flags, this can return null, so callers must treat null separately from
        // false.
        return unlinked;
    }

    public void setUnlinked(Boolean unlinked) {
        this.unlinked = unlinked;
    }

    public InstanceOfRelation userSpecified(Boolean userSpecified) {
        this.userSpecified = userSpecified;
        return this;
    }

    /**
     * Get userSpecified
     * @return userSpecified
     **/
    @ApiModelProperty("")
    public Boolean isUserSpecified() {
        return userSpecified;
    }

    public void setUserSpecified(Boolean userSpecified) {
        this.userSpecified = userSpecified;
    }

    /**
     * Stores the caller's list itself rather than a copy, so changes either side makes later are
     * visible to the other.
     */
    public InstanceOfRelation unlinkedEndPointIds(List<String> unlinkedEndPointIds) {
        this.unlinkedEndPointIds = unlinkedEndPointIds;
        return this;
    }

    /**
     * Creates an ArrayList on first use. Duplicate or null IDs are appended as given, so adding
     * "x" twice gives ["x", "x"].
     */
    public InstanceOfRelation addUnlinkedEndPointIdsItem(String unlinkedEndPointIdsItem) {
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
    @ApiModelProperty("")
    public List<String> getUnlinkedEndPointIds() {
        return unlinkedEndPointIds;
    }

    /**
     * Setting null discards the current list, and the next addUnlinkedEndPointIdsItem call starts
     * a new one.
     */
    public void setUnlinkedEndPointIds(List<String> unlinkedEndPointIds) {
        this.unlinkedEndPointIds = unlinkedEndPointIds;
    }

    /**
     * Get identity
     * @return identity
     **/
    @ApiModelProperty("")
    public Long getIdentity() {
        // No setter or fluent method exists for identity, so on this class its value comes from
        // JSON binding of the annotated field.
        return identity;
    }

    /**
     * Get instances
     * @return instances
     **/
    @ApiModelProperty("")
    public MultiEntityReference getInstances() {
        // Returns the stored reference itself, so changes made through it affect this relation,
        // and it is null if the JSON had no instances.
        return instances;
    }

    /**
     * Get template
     * @return template
     **/
    @ApiModelProperty("")
    public EntityReference getTemplate() {
        // Has a getter only, like identity and instances, and is null until filled from JSON.
        return template;
    }


    /**
     * A subclass instance never counts as equal because of the getClass check.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InstanceOfRelation instanceOfRelation = (InstanceOfRelation) o;
        // Compares all thirteen fields null-safely, so two fresh objects with every field null are
        // equal.
        return Objects.equals(this.type, instanceOfRelation.type) &&
                Objects.equals(this.propagatorId, instanceOfRelation.propagatorId) &&
                Objects.equals(this.extractorRunId, instanceOfRelation.extractorRunId) &&
                Objects.equals(this.namespace, instanceOfRelation.namespace) &&
                Objects.equals(this.operationEndTime, instanceOfRelation.operationEndTime) &&
                Objects.equals(this.partial, instanceOfRelation.partial) &&
                Objects.equals(this.propagatable, instanceOfRelation.propagatable) &&
                Objects.equals(this.unlinked, instanceOfRelation.unlinked) &&
                Objects.equals(this.userSpecified, instanceOfRelation.userSpecified) &&
                Objects.equals(this.unlinkedEndPointIds, instanceOfRelation.unlinkedEndPointIds) &&
                Objects.equals(this.identity, instanceOfRelation.identity) &&
                Objects.equals(this.instances, instanceOfRelation.instances) &&
                Objects.equals(this.template, instanceOfRelation.template);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, which keeps equal relations
        // landing in the same hash bucket.
        return Objects.hash(type, propagatorId, extractorRunId, namespace, operationEndTime, partial, propagatable, unlinked, userSpecified, unlinkedEndPointIds, identity, instances, template);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class InstanceOfRelation {\n");
        
        // Prints each field on its own labelled line, and null values show as the word null.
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
        // The nested instances and template references print through their own toString,
        // re-indented by toIndentedString.
        sb.append("    instances: ").append(toIndentedString(instances)).append("\n");
        sb.append("    template: ").append(toIndentedString(template)).append("\n");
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
        // Every line break gains four spaces, so multi-line nested output lines up beneath its
        // label, while the first line is left as is.
        return o.toString().replace("\n", "\n    ");
    }

}
