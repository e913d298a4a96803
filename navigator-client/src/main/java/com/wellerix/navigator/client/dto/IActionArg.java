/*
 * Describes one argument of an action by name and description, both bound to JSON under those
 * names, with fluent and bean setters.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Describes an argument of an action ({@link IAction}).
 **/
@ApiModel(description = "Describes an argument of an action ({@link IAction}).")

public class IActionArg {
  @JsonProperty("name")
  private String name = null;

  @JsonProperty("description")
  private String description = null;

  /**
   * Returns this so calls chain, e.g. new IActionArg().name("x").description("y").
   */
  public IActionArg name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Name of the argument.
   * @return name
  **/
  @ApiModelProperty(value = "Name of the argument.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public IActionArg description(String description) {
    this.description = description;
    return this;
  }

   /**
   * Description of the argument.
   * @return description
  **/
  @ApiModelProperty(value = "Description of the argument.")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class check, so subclass instances never compare equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IActionArg iActionArg = (IActionArg) o;
    // Two args are equal when both name and description match, with null matching null.
    return Objects.equals(this.name, iActionArg.name) &&
        Objects.equals(this.description, iActionArg.description);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields as equals, so equal args hash alike.
    return Objects.hash(name, description);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class IActionArg {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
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
    // Pushes continuation lines of a multi-line value four spaces right, keeping them inside the
    // block; null prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

}
