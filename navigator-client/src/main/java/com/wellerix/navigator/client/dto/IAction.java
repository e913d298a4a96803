/*
 * Holds one action description as a mutable bean that Jackson reads from and writes to JSON
 * through its @JsonProperty fields, while the Swagger annotations describe it for API
 * documentation. Each list field starts as null. It is filled either by handing over a whole list
 * through a setter or fluent method, or by an add…Item call that creates an ArrayList on first
 * use. The two nested enums hold the allowed source and entity type strings and convert them in
 * both directions. equals, hashCode and toString all work over the same five fields.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Describes an action.")
public class IAction {

    /**
     * Gets or Sets args
     */
    @JsonProperty("args")
    private List<IActionArg> args = null;

    /**
     * Gets or Sets description
     */
    @JsonProperty("description")
    private String description = null;

    /**
     * Gets or Sets applicableSourceTypes
     */
    public enum ApplicableSourceTypesEnum {
        /**
         * Each constant's JSON string is identical to its constant name, so HDFS is written and
         * read as "HDFS".
         */
        NONE("NONE"),
        HDFS("HDFS"),
        HIVE("HIVE"),
        IMPALA("IMPALA"),
        LOCAL("LOCAL"),
        MAPREDUCE("MAPREDUCE"),
        OOZIE("OOZIE"),
        PIG("PIG"),
        S3("S3"),
        SDK("SDK"),
        SPARK("SPARK"),
        SQOOP("SQOOP"),
        YARN("YARN"),
        ISILON("ISILON"),
        CLUSTER("CLUSTER");

        private String value;

        ApplicableSourceTypesEnum(String value) {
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
         * Jackson calls this when reading a JSON string. The scan is linear and case-sensitive, so
         * "HIVE" returns HIVE while "hive", an unknown string or null returns null instead of
         * throwing.
         */
        @JsonCreator
        public static ApplicableSourceTypesEnum fromValue(String text) {
            for (ApplicableSourceTypesEnum b : ApplicableSourceTypesEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }
    /**
     * Null here means the list was never set, which is kept distinct from an empty list in equals
     * and in toString.
     */
    @JsonProperty("applicableSourceTypes")
    private List<ApplicableSourceTypesEnum> applicableSourceTypes = null;

    /**
     * Gets or Sets applicableEntityTypes
     */
    public enum ApplicableEntityTypesEnum {
        /**
         * As with the source types, each constant's JSON string is its own name, for example VIEW
         * maps to "VIEW".
         */
        DATABASE("DATABASE"),
        DATASET("DATASET"),
        DIRECTORY("DIRECTORY"),
        FIELD("FIELD"),
        FILE("FILE"),
        OPERATION("OPERATION"),
        OPERATION_EXECUTION("OPERATION_EXECUTION"),
        PARTITION("PARTITION"),
        SOURCE("SOURCE"),
        SUB_OPERATION("SUB_OPERATION"),
        TABLE("TABLE"),
        UNKNOWN("UNKNOWN"),
        VIEW("VIEW"),
        S3BUCKET("S3BUCKET"),
        CLUSTER_TEMPLATE("CLUSTER_TEMPLATE"),
        CLUSTER_INSTANCE("CLUSTER_INSTANCE");

        private String value;

        ApplicableEntityTypesEnum(String value) {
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
         * Follows the same rule as the source-type lookup, so unmatched or null text yields null.
         */
        @JsonCreator
        public static ApplicableEntityTypesEnum fromValue(String text) {
            for (ApplicableEntityTypesEnum b : ApplicableEntityTypesEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }
    @JsonProperty("applicableEntityTypes")
    private List<ApplicableEntityTypesEnum> applicableEntityTypes = null;

    /**
     * Gets or Sets name
     */
    @JsonProperty("name")
    private String name = null;

    /**
     * The passed list is stored by reference and is not copied, so later addArgsItem calls write
     * into the caller's list. If that list is immutable, they throw UnsupportedOperationException.
     */
    public IAction args(List<IActionArg> args) {
        this.args = args;
        return this;
    }

    /**
     * Creates the list lazily when args is still null, so a first call on a fresh object gives a
     * one-element ArrayList. A null item is accepted and stored.
     */
    public IAction addArgsItem(IActionArg argsItem) {
        if (this.args == null) {
            this.args = new ArrayList<IActionArg>();
        }
        this.args.add(argsItem);
        return this;
    }

    /**
     * Get args
     * @return args
     **/
    @ApiModelProperty("")
    public List<IActionArg> getArgs() {
        return args;
    }

    /**
     * Can reset args to null. The next addArgsItem then starts a fresh list.
     */
    public void setArgs(List<IActionArg> args) {
        this.args = args;
    }

    public IAction description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Get description
     * @return description
     **/
    @ApiModelProperty("")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public IAction applicableSourceTypes(List<ApplicableSourceTypesEnum> applicableSourceTypes) {
        this.applicableSourceTypes = applicableSourceTypes;
        return this;
    }

    /**
     * Uses the same lazy creation as addArgsItem, and duplicates are kept, so adding HDFS twice
     * gives a list of two.
     */
    public IAction addApplicableSourceTypesItem(ApplicableSourceTypesEnum applicableSourceTypesItem) {
        if (this.applicableSourceTypes == null) {
            this.applicableSourceTypes = new ArrayList<ApplicableSourceTypesEnum>();
        }
        this.applicableSourceTypes.add(applicableSourceTypesItem);
        return this;
    }

    /**
     * Get applicableSourceTypes
     * @return applicableSourceTypes
     **/
    @ApiModelProperty("")
    public List<ApplicableSourceTypesEnum> getApplicableSourceTypes() {
        return applicableSourceTypes;
    }

    public void setApplicableSourceTypes(List<ApplicableSourceTypesEnum> applicableSourceTypes) {
        this.applicableSourceTypes = applicableSourceTypes;
    }

    public IAction applicableEntityTypes(List<ApplicableEntityTypesEnum> applicableEntityTypes) {
        this.applicableEntityTypes = applicableEntityTypes;
        return this;
    }

    /**
     * Lazily creates the entity-type list, then appends the item in call order.
     */
    public IAction addApplicableEntityTypesItem(ApplicableEntityTypesEnum applicableEntityTypesItem) {
        if (this.applicableEntityTypes == null) {
            this.applicableEntityTypes = new ArrayList<ApplicableEntityTypesEnum>();
        }
        this.applicableEntityTypes.add(applicableEntityTypesItem);
        return this;
    }

    /**
     * Get applicableEntityTypes
     * @return applicableEntityTypes
     **/
    @ApiModelProperty("")
    public List<ApplicableEntityTypesEnum> getApplicableEntityTypes() {
        return applicableEntityTypes;
    }

    public void setApplicableEntityTypes(List<ApplicableEntityTypesEnum> applicableEntityTypes) {
        this.applicableEntityTypes = applicableEntityTypes;
    }

    public IAction name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Get name
     * @return name
     **/
    @ApiModelProperty("")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * The getClass comparison means a subclass instance is never equal to a plain IAction, even
     * when every field matches.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IAction iaction = (IAction) o;
        // Objects.equals treats two nulls as equal. Lists are compared element by element in
        // order, so [HDFS, HIVE] differs from [HIVE, HDFS].
        return Objects.equals(this.args, iaction.args) &&
                Objects.equals(this.description, iaction.description) &&
                Objects.equals(this.applicableSourceTypes, iaction.applicableSourceTypes) &&
                Objects.equals(this.applicableEntityTypes, iaction.applicableEntityTypes) &&
                Objects.equals(this.name, iaction.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(args, description, applicableSourceTypes, applicableEntityTypes, name);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class IAction {\n");
        
        // Each value goes through toIndentedString, so null fields print as the word null and
        // nested multi-line text stays indented under its label.
        sb.append("    args: ").append(toIndentedString(args)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    applicableSourceTypes: ").append(toIndentedString(applicableSourceTypes)).append("\n");
        sb.append("    applicableEntityTypes: ").append(toIndentedString(applicableEntityTypes)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
        // Inserts four spaces after every line break, for example "a\nb" becomes "a\n    b", so
        // the first line stays at the label's position.
        return o.toString().replace("\n", "\n    ");
    }

}
