/*
 * Maps a search entity to and from JSON: Jackson binds each field by its JsonProperty name. The
 * two nested enums convert sourceType and type to and from their string values. Fluent setters
 * return this for chaining, while plain setters serve bean-style binding. equals and hashCode
 * cover all seven fields, and toString renders a multi-line block.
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

/**
 * An entity as returned by a search or held by a lineage node.
 **/
@ApiModel(description = "An entity as returned by a search or held by a lineage node.")

public class Entity {

  /**
   * Gets or Sets sourceType
   */
  public static enum SourceTypeEnum {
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

    /**
     * Holds the exact text that appears in JSON; in every constant here it matches the constant's
     * name.
     */
    private String value;

    SourceTypeEnum(String value) {
      this.value = value;
    }

    /**
     * Serializes a constant as its value string, e.g. HDFS as "HDFS".
     */
    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static SourceTypeEnum fromValue(String text) {
      for (SourceTypeEnum b : SourceTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // An unrecognized value yields a null field instead of a parse error.
      return null;
    }
  }

  /**
   * Gets or Sets type
   */
  public static enum TypeEnum {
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

  @JsonProperty("identity")
  private String identity = null;

  @JsonProperty("name")
  private String name = null;

  @JsonProperty("sourceType")
  private SourceTypeEnum sourceType = null;

  @JsonProperty("type")
  private TypeEnum type = null;

  @JsonProperty("created")
  private String created = null;

  /**
   * A boxed Long, so an absent size stays null, distinct from 0.
   */
  @JsonProperty("size")
  private Long size = null;

  @JsonProperty("tags")
  private List<String> tags = null;

  public Entity identity(String identity) {
    this.identity = identity;
    return this;
  }

   /**
   * Id of the entity.
   * @return identity
  **/
  @ApiModelProperty(value = "Id of the entity.")
  public String getIdentity() {
    return identity;
  }

  public void setIdentity(String identity) {
    this.identity = identity;
  }

  public Entity name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Name of the entity.
   * @return name
  **/
  @ApiModelProperty(value = "Name of the entity.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Entity sourceType(SourceTypeEnum sourceType) {
    this.sourceType = sourceType;
    return this;
  }

   /**
   * Type of the source the entity comes from.
   * @return sourceType
  **/
  @ApiModelProperty(value = "Type of the source the entity comes from.")
  public SourceTypeEnum getSourceType() {
    return sourceType;
  }

  public void setSourceType(SourceTypeEnum sourceType) {
    this.sourceType = sourceType;
  }

  public Entity type(TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * Type of the entity.
   * @return type
  **/
  @ApiModelProperty(value = "Type of the entity.")
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public Entity created(String created) {
    this.created = created;
    return this;
  }

   /**
   * Time the entity was created, formatted as YYYY-MM-DDThh:mm:ssZ.
   * @return created
  **/
  @ApiModelProperty(value = "Time the entity was created, formatted as YYYY-MM-DDThh:mm:ssZ.")
  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public Entity size(Long size) {
    this.size = size;
    return this;
  }

   /**
   * Size of the entity in bytes.
   * @return size
  **/
  @ApiModelProperty(value = "Size of the entity in bytes.")
  public Long getSize() {
    return size;
  }

  public void setSize(Long size) {
    this.size = size;
  }

  /**
   * Stores the given list reference itself, so later addTagsItem calls add to the caller's list.
   */
  public Entity tags(List<String> tags) {
    this.tags = tags;
    return this;
  }

  public Entity addTagsItem(String tagsItem) {
    // Creates the list on first use, so adding to a fresh entity, whose tags start null, works.
    if (this.tags == null) {
      this.tags = new ArrayList<String>();
    }
    this.tags.add(tagsItem);
    return this;
  }

   /**
   * Tags of the entity.
   * @return tags
  **/
  @ApiModelProperty(value = "Tags of the entity.")
  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes means an instance of a subclass never equals an Entity.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Entity entity = (Entity) o;
    // Objects.equals treats two nulls as equal; tags compare as lists, so the same tags in a
    // different order differ.
    return Objects.equals(this.identity, entity.identity) &&
        Objects.equals(this.name, entity.name) &&
        Objects.equals(this.sourceType, entity.sourceType) &&
        Objects.equals(this.type, entity.type) &&
        Objects.equals(this.created, entity.created) &&
        Objects.equals(this.size, entity.size) &&
        Objects.equals(this.tags, entity.tags);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, keeping equal entities' hashes equal.
    return Objects.hash(identity, name, sourceType, type, created, size, tags);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Entity {\n");
    
    sb.append("    identity: ").append(toIndentedString(identity)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    sourceType: ").append(toIndentedString(sourceType)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    created: ").append(toIndentedString(created)).append("\n");
    sb.append("    size: ").append(toIndentedString(size)).append("\n");
    sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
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
    // Indents every continuation line of a nested value by four spaces, e.g. "a\nb" becomes "a\n
    // b"; null renders as "null".
    return o.toString().replace("\n", "\n    ");
  }

}
