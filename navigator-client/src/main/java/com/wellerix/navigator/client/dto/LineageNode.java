/*
 * Holds one node of a lineage result as a mutable object that Jackson can read and write. It
 * carries an id, an entity, flags and a count, maps of links to parents and children keyed by
 * string, and three flat lists of links. Each field has a fluent setter that returns this, a plain
 * setter and a getter. The map and list fields also have put or add helpers that create the
 * container on first use. equals, hashCode and toString all cover the same eleven fields.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A LineageNode class to serialize and return to api clients. Contains information that are needed for api client (including UI) to consume lineage.
 */
@ApiModel(description = "A LineageNode class to serialize and return to api clients. Contains information that are needed for api client (including UI) to consume lineage.")

public class LineageNode {
  /**
   * Every field starts as null rather than empty, and the getters return it unchanged until a
   * setter or deserialization fills it, so callers must null-check before iterating or unboxing.
   */
  @JsonProperty("id")
  private Long id = null;

  @JsonProperty("entity")
  private Entity entity = null;

  /**
   * The isCapacityLimitReached getter returns this Boolean wrapper as is, so assigning its result
   * to a primitive boolean throws NullPointerException while the field is unset.
   */
  @JsonProperty("capacityLimitReached")
  private Boolean capacityLimitReached = null;

  @JsonProperty("collapsedPcRelationChildCount")
  private Integer collapsedPcRelationChildCount = null;

  /**
   * equals compares this map with Map.equals, so the order of keys does not matter but the order
   * of links inside each list does.
   */
  @JsonProperty("parents")
  private Map<String, List<LineageLink>> parents = null;

  @JsonProperty("children")
  private Map<String, List<LineageLink>> children = null;

  @JsonProperty("requestedEntity")
  private Boolean requestedEntity = null;

  @JsonProperty("seedEntity")
  private Boolean seedEntity = null;

  /**
   * equals compares the link lists with List.equals, so two nodes holding the same links in a
   * different order are not equal, and duplicate links are kept and counted.
   */
  @JsonProperty("allParentIds")
  private List<LineageLink> allParentIds = null;

  @JsonProperty("allRelatedIds")
  private List<LineageLink> allRelatedIds = null;

  @JsonProperty("allChildrenIds")
  private List<LineageLink> allChildrenIds = null;

  /**
   * The fluent setters store the given value by reference and return this for chaining, as in new
   * LineageNode().id(5L).seedEntity(true).
   */
  public LineageNode id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @ApiModelProperty(value = "")
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public LineageNode entity(Entity entity) {
    this.entity = entity;
    return this;
  }

   /**
   * Get entity
   * @return entity
  **/
  @ApiModelProperty(value = "")
  public Entity getEntity() {
    return entity;
  }

  public void setEntity(Entity entity) {
    this.entity = entity;
  }

  public LineageNode capacityLimitReached(Boolean capacityLimitReached) {
    this.capacityLimitReached = capacityLimitReached;
    return this;
  }

   /**
   * Get capacityLimitReached
   * @return capacityLimitReached
  **/
  @ApiModelProperty(value = "")
  public Boolean isCapacityLimitReached() {
    return capacityLimitReached;
  }

  public void setCapacityLimitReached(Boolean capacityLimitReached) {
    this.capacityLimitReached = capacityLimitReached;
  }

  public LineageNode collapsedPcRelationChildCount(Integer collapsedPcRelationChildCount) {
    this.collapsedPcRelationChildCount = collapsedPcRelationChildCount;
    return this;
  }

   /**
   * Get collapsedPcRelationChildCount
   * @return collapsedPcRelationChildCount
  **/
  @ApiModelProperty(value = "")
  public Integer getCollapsedPcRelationChildCount() {
    return collapsedPcRelationChildCount;
  }

  public void setCollapsedPcRelationChildCount(Integer collapsedPcRelationChildCount) {
    this.collapsedPcRelationChildCount = collapsedPcRelationChildCount;
  }

  /**
   * Stores the caller's map itself, so later putParentsItem calls write into that same map and the
   * caller sees them; if the map is unmodifiable, putParentsItem throws
   * UnsupportedOperationException.
   */
  public LineageNode parents(Map<String, List<LineageLink>> parents) {
    this.parents = parents;
    return this;
  }

  /**
   * Creates a HashMap on first use, so callers need not set parents first. put replaces any list
   * already under the key rather than merging: putParentsItem("k", a) followed by
   * putParentsItem("k", b) leaves only b.
   */
  public LineageNode putParentsItem(String key, List<LineageLink> parentsItem) {
    if (this.parents == null) {
      this.parents = new HashMap<>();
    }
    this.parents.put(key, parentsItem);
    return this;
  }

   /**
   * Get parents
   * @return parents
  **/
  @ApiModelProperty(value = "")
  public Map<String, List<LineageLink>> getParents() {
    return parents;
  }

  public void setParents(Map<String, List<LineageLink>> parents) {
    this.parents = parents;
  }

  public LineageNode children(Map<String, List<LineageLink>> children) {
    this.children = children;
    return this;
  }

  /**
   * Works like putParentsItem but on the children map: it creates the map lazily and a repeated
   * key replaces the earlier list.
   */
  public LineageNode putChildrenItem(String key, List<LineageLink> childrenItem) {
    if (this.children == null) {
      this.children = new HashMap<>();
    }
    this.children.put(key, childrenItem);
    return this;
  }

   /**
   * Get children
   * @return children
  **/
  @ApiModelProperty(value = "")
  public Map<String, List<LineageLink>> getChildren() {
    return children;
  }

  public void setChildren(Map<String, List<LineageLink>> children) {
    this.children = children;
  }

  public LineageNode requestedEntity(Boolean requestedEntity) {
    this.requestedEntity = requestedEntity;
    return this;
  }

   /**
   * Get requestedEntity
   * @return requestedEntity
  **/
  @ApiModelProperty(value = "")
  public Boolean isRequestedEntity() {
    return requestedEntity;
  }

  public void setRequestedEntity(Boolean requestedEntity) {
    this.requestedEntity = requestedEntity;
  }

  public LineageNode seedEntity(Boolean seedEntity) {
    this.seedEntity = seedEntity;
    return this;
  }

   /**
   * Get seedEntity
   * @return seedEntity
  **/
  @ApiModelProperty(value = "")
  public Boolean isSeedEntity() {
    return seedEntity;
  }

  public void setSeedEntity(Boolean seedEntity) {
    this.seedEntity = seedEntity;
  }

  public LineageNode allParentIds(List<LineageLink> allParentIds) {
    this.allParentIds = allParentIds;
    return this;
  }

  /**
   * Creates an ArrayList on the first call and then appends to it. Adding the same link twice
   * keeps both copies, and a null item is appended as is.
   */
  public LineageNode addAllParentIdsItem(LineageLink allParentIdsItem) {
    if (this.allParentIds == null) {
      this.allParentIds = new ArrayList<>();
    }
    this.allParentIds.add(allParentIdsItem);
    return this;
  }

   /**
   * Get allParentIds
   * @return allParentIds
  **/
  @ApiModelProperty(value = "")
  public List<LineageLink> getAllParentIds() {
    return allParentIds;
  }

  public void setAllParentIds(List<LineageLink> allParentIds) {
    this.allParentIds = allParentIds;
  }

  public LineageNode allRelatedIds(List<LineageLink> allRelatedIds) {
    this.allRelatedIds = allRelatedIds;
    return this;
  }

  /**
   * Creates the list lazily and appends in the same way as addAllParentIdsItem, keeping duplicates
   * and call order.
   */
  public LineageNode addAllRelatedIdsItem(LineageLink allRelatedIdsItem) {
    if (this.allRelatedIds == null) {
      this.allRelatedIds = new ArrayList<>();
    }
    this.allRelatedIds.add(allRelatedIdsItem);
    return this;
  }

   /**
   * Get allRelatedIds
   * @return allRelatedIds
  **/
  @ApiModelProperty(value = "")
  public List<LineageLink> getAllRelatedIds() {
    return allRelatedIds;
  }

  public void setAllRelatedIds(List<LineageLink> allRelatedIds) {
    this.allRelatedIds = allRelatedIds;
  }

  public LineageNode allChildrenIds(List<LineageLink> allChildrenIds) {
    this.allChildrenIds = allChildrenIds;
    return this;
  }

  /**
   * Creates the list lazily and appends in the same way as addAllParentIdsItem, keeping duplicates
   * and call order.
   */
  public LineageNode addAllChildrenIdsItem(LineageLink allChildrenIdsItem) {
    if (this.allChildrenIds == null) {
      this.allChildrenIds = new ArrayList<>();
    }
    this.allChildrenIds.add(allChildrenIdsItem);
    return this;
  }

   /**
   * Get allChildrenIds
   * @return allChildrenIds
  **/
  @ApiModelProperty(value = "")
  public List<LineageLink> getAllChildrenIds() {
    return allChildrenIds;
  }

  public void setAllChildrenIds(List<LineageLink> allChildrenIds) {
    this.allChildrenIds = allChildrenIds;
  }


  /**
   * The getClass comparison, unlike instanceof, means a subclass instance never equals a
   * LineageNode even when every field matches. Objects.equals treats two null fields as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LineageNode lineageNode = (LineageNode) o;
    return Objects.equals(this.id, lineageNode.id) &&
        Objects.equals(this.entity, lineageNode.entity) &&
        Objects.equals(this.capacityLimitReached, lineageNode.capacityLimitReached) &&
        Objects.equals(this.collapsedPcRelationChildCount, lineageNode.collapsedPcRelationChildCount) &&
        Objects.equals(this.parents, lineageNode.parents) &&
        Objects.equals(this.children, lineageNode.children) &&
        Objects.equals(this.requestedEntity, lineageNode.requestedEntity) &&
        Objects.equals(this.seedEntity, lineageNode.seedEntity) &&
        Objects.equals(this.allParentIds, lineageNode.allParentIds) &&
        Objects.equals(this.allRelatedIds, lineageNode.allRelatedIds) &&
        Objects.equals(this.allChildrenIds, lineageNode.allChildrenIds);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, so equal nodes get equal hash codes.
    // Changing a field after the node is used as a HashMap key or HashSet element changes its hash
    // and makes it unfindable.
    return Objects.hash(id, entity, capacityLimitReached, collapsedPcRelationChildCount, parents, children, requestedEntity, seedEntity, allParentIds, allRelatedIds, allChildrenIds);
  }


  /**
   * Writes one field per line, each indented four spaces. Nested values pass through
   * toIndentedString, so their own lines sit one level deeper under the field label.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LineageNode {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    entity: ").append(toIndentedString(entity)).append("\n");
    sb.append("    capacityLimitReached: ").append(toIndentedString(capacityLimitReached)).append("\n");
    sb.append("    collapsedPcRelationChildCount: ").append(toIndentedString(collapsedPcRelationChildCount)).append("\n");
    sb.append("    parents: ").append(toIndentedString(parents)).append("\n");
    sb.append("    children: ").append(toIndentedString(children)).append("\n");
    sb.append("    requestedEntity: ").append(toIndentedString(requestedEntity)).append("\n");
    sb.append("    seedEntity: ").append(toIndentedString(seedEntity)).append("\n");
    sb.append("    allParentIds: ").append(toIndentedString(allParentIds)).append("\n");
    sb.append("    allRelatedIds: ").append(toIndentedString(allRelatedIds)).append("\n");
    sb.append("    allChildrenIds: ").append(toIndentedString(allChildrenIds)).append("\n");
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
    // Adds four spaces after every line break. For example, "class Entity {\n    x: 1\n}" becomes
    // "class Entity {\n        x: 1\n    }", which puts the nested closing brace under its field.
    // A null value prints as the text null instead of throwing.
    return o.toString().replace("\n", "\n    ");
  }
}
