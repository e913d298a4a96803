/*
 * Groups the settings a purge job needs: its configuration, its schedule and a flag telling
 * whether purging is on, as a Jackson-mapped transfer object. Each part can be set by a chained
 * fluent call or a plain setter, and any of them may stay null. Equality, hash code and text form
 * cover all three fields and pass through to the nested objects' own methods.
 */
package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Represents information required to run a Purge job. It includes the configuration required to run the job as well as the schedule on which to run the job on.
 */
@ApiModel(description = "Represents information required to run a Purge job. It includes the configuration required to run the job as well as the schedule on which to run the job on.")
public class PurgeJobDetails {
  /**
   * Starts null; the nested object is held by reference, so changes made to it later through
   * another reference show up here.
   */
  @JsonProperty("purgeConfig")
  private PurgeConfig purgeConfig = null;

  @JsonProperty("purgeSchedule")
  private PurgeSchedule purgeSchedule = null;

  @JsonProperty("purgeEnabled")
  private Boolean purgeEnabled = null;

  /**
   * Returns this so calls chain, as in new PurgeJobDetails().purgeConfig(c).purgeEnabled(true).
   */
  public PurgeJobDetails purgeConfig(PurgeConfig purgeConfig) {
    this.purgeConfig = purgeConfig;
    return this;
  }

   /**
   * Get purgeConfig
   * @return purgeConfig
  **/
  @ApiModelProperty(value = "")
  public PurgeConfig getPurgeConfig() {
    return purgeConfig;
  }

  public void setPurgeConfig(PurgeConfig purgeConfig) {
    this.purgeConfig = purgeConfig;
  }

  public PurgeJobDetails purgeSchedule(PurgeSchedule purgeSchedule) {
    this.purgeSchedule = purgeSchedule;
    return this;
  }

   /**
   * Get purgeSchedule
   * @return purgeSchedule
  **/
  @ApiModelProperty(value = "")
  public PurgeSchedule getPurgeSchedule() {
    return purgeSchedule;
  }

  public void setPurgeSchedule(PurgeSchedule purgeSchedule) {
    this.purgeSchedule = purgeSchedule;
  }

  public PurgeJobDetails purgeEnabled(Boolean purgeEnabled) {
    this.purgeEnabled = purgeEnabled;
    return this;
  }

   /**
   * Get purgeEnabled
   * @return purgeEnabled
  **/
  @ApiModelProperty(value = "")
  public Boolean isPurgeEnabled() {
    // Returns the Boolean wrapper; a null result unboxed in a condition throws
    // NullPointerException.
    return purgeEnabled;
  }

  public void setPurgeEnabled(Boolean purgeEnabled) {
    this.purgeEnabled = purgeEnabled;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PurgeJobDetails purgeJobDetails = (PurgeJobDetails) o;
    // Calls equals on the nested objects, so for purgeConfig the comparison runs over all five of
    // its fields.
    return Objects.equals(this.purgeConfig, purgeJobDetails.purgeConfig) &&
        Objects.equals(this.purgeSchedule, purgeJobDetails.purgeSchedule) &&
        Objects.equals(this.purgeEnabled, purgeJobDetails.purgeEnabled);
  }

  @Override
  public int hashCode() {
    // Calls hashCode on the nested objects, so changing a field inside the nested config changes
    // this hash too.
    return Objects.hash(purgeConfig, purgeSchedule, purgeEnabled);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PurgeJobDetails {\n");
    
    // The nested config prints over several lines, and toIndentedString pushes each of its later
    // lines four spaces right to nest it under this label.
    sb.append("    purgeConfig: ").append(toIndentedString(purgeConfig)).append("\n");
    sb.append("    purgeSchedule: ").append(toIndentedString(purgeSchedule)).append("\n");
    sb.append("    purgeEnabled: ").append(toIndentedString(purgeEnabled)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
