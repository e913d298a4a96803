package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The API and PurgeJob/PurgeScheduler must communicate through the Quartz JobDataMap. This means dealing with lots of constants and manual checking of default values and calling the right get&lt;Typed&gt; method. This class abstracts away the JobDataMap so that users can interact with the getters/setters for this instead of JobDataMap directly. It also makes it easier to refactor if ever move away from quartz altogether.
 */
@ApiModel(description = "The API and PurgeJob/PurgeScheduler must communicate through the Quartz JobDataMap. This means dealing with lots of constants and manual checking of default values and calling the right get<Typed> method. This class abstracts away the JobDataMap so that users can interact with the getters/setters for this instead of JobDataMap directly. It also makes it easier to refactor if ever move away from quartz altogether.")
public class PurgeConfig {
  /**
   * Every setting starts as null, and nothing in this class fills in the defaults described on the
   * getters. Null means "not set".
   */
  @JsonProperty("deleteTimeThresholdMinutes")
  private Long deleteTimeThresholdMinutes = null;

  @JsonProperty("runtimeCapMinutes")
  private Long runtimeCapMinutes = null;

  @JsonProperty("deleteSelectOperations")
  private Boolean deleteSelectOperations = null;

  @JsonProperty("staleQueryThresholdDays")
  private Integer staleQueryThresholdDays = null;

  @JsonProperty("runWithinMins")
  private Integer runWithinMins = null;

  /**
   * The unit is minutes, not days. One day is 1440, and the stated 60-day default is 60 × 1440 =
   * 86400.
   */
  public PurgeConfig deleteTimeThresholdMinutes(Long deleteTimeThresholdMinutes) {
    this.deleteTimeThresholdMinutes = deleteTimeThresholdMinutes;
    return this;
  }

   /**
   * The number of minutes since an entity was deleted that must elapse before that entity is purged. For example, if set to 1440 (one day), entities that were deleted before yesterday are purged, and entities deleted in the last day are retained. The default is 86400 minutes (60 days).
   * @return deleteTimeThresholdMinutes
  **/
  @ApiModelProperty(value = "The number of minutes since an entity was deleted that must elapse before that entity is purged. For example, if set to 1440 (one day), entities that were deleted before yesterday are purged, and entities deleted in the last day are retained. The default is 86400 minutes (60 days).")
  public Long getDeleteTimeThresholdMinutes() {
    return deleteTimeThresholdMinutes;
  }

  public void setDeleteTimeThresholdMinutes(Long deleteTimeThresholdMinutes) {
    this.deleteTimeThresholdMinutes = deleteTimeThresholdMinutes;
  }

  /**
   * This is also in minutes. The stated 12-hour default is 12 × 60 = 720.
   */
  public PurgeConfig runtimeCapMinutes(Long runtimeCapMinutes) {
    this.runtimeCapMinutes = runtimeCapMinutes;
    return this;
  }

   /**
   * Number of minutes that purge is allowed to run. Once this cap is reached, purge stops. Any progress made up until that point is saved. The default is 720 minutes (12 hours).
   * @return runtimeCapMinutes
  **/
  @ApiModelProperty(value = "Number of minutes that purge is allowed to run. Once this cap is reached, purge stops. Any progress made up until that point is saved. The default is 720 minutes (12 hours).")
  public Long getRuntimeCapMinutes() {
    return runtimeCapMinutes;
  }

  public void setRuntimeCapMinutes(Long runtimeCapMinutes) {
    this.runtimeCapMinutes = runtimeCapMinutes;
  }

  /**
   * Per the getter's description, this only controls select queries, and staleQueryThresholdDays
   * matters only when it is true. isDeleteSelectOperations() can return null, which throws if
   * unboxed directly.
   */
  public PurgeConfig deleteSelectOperations(Boolean deleteSelectOperations) {
    this.deleteSelectOperations = deleteSelectOperations;
    return this;
  }

   /**
   * Set true to purge hive or impala select queries
   * @return deleteSelectOperations
  **/
  @ApiModelProperty(value = "Set true to purge hive or impala select queries")
  public Boolean isDeleteSelectOperations() {
    return deleteSelectOperations;
  }

  public void setDeleteSelectOperations(Boolean deleteSelectOperations) {
    this.deleteSelectOperations = deleteSelectOperations;
  }

  /**
   * Unlike the minute-based thresholds, this one counts whole days as an Integer. So 60 here and
   * 86400 in deleteTimeThresholdMinutes describe the same span.
   */
  public PurgeConfig staleQueryThresholdDays(Integer staleQueryThresholdDays) {
    this.staleQueryThresholdDays = staleQueryThresholdDays;
    return this;
  }

   /**
   * Select queries that should be older than 'staleQueryThresholdDays' days to qualify for deletion. Default value is set to 60 days. Any queries older than 60 days would be deleted. The param has no affect if deleteSelectOperations is set to false
   * @return staleQueryThresholdDays
  **/
  @ApiModelProperty(value = "Select queries that should be older than 'staleQueryThresholdDays' days to qualify for deletion. Defaultvalue is set to 60 days. Any queries older than 60 days would bedeleted. The param has no affect if deleteSelectOperations is set to false")
  public Integer getStaleQueryThresholdDays() {
    return staleQueryThresholdDays;
  }

  public void setStaleQueryThresholdDays(Integer staleQueryThresholdDays) {
    this.staleQueryThresholdDays = staleQueryThresholdDays;
  }

  /**
   * The window is counted from the scheduled start. For example, 30 with a 02:00 schedule allows a
   * start up to 02:30, and after that the run is skipped.
   */
  public PurgeConfig runWithinMins(Integer runWithinMins) {
    this.runWithinMins = runWithinMins;
    return this;
  }

   /**
   * Purge when scheduled may not run immediately because  other tasks may be running. If this configuration is set to X minutes then  purge will allowed to start within X minutes of when it is originally scheduled. If it's past X minutes the original scheduled time then purge will not run
   * @return runWithinMins
  **/
  @ApiModelProperty(value = "Purge when scheduled may not run immediately because  other tasks may be running. If this configuration is set to X minutes then  purge will allowed to start within X minutes of when it is originally scheduled. If it's past X minutes the original scheduled time then purge will not run")
  public Integer getRunWithinMins() {
    return runWithinMins;
  }

  public void setRunWithinMins(Integer runWithinMins) {
    this.runWithinMins = runWithinMins;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check means a subclass instance never equals a PurgeConfig.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PurgeConfig purgeConfig = (PurgeConfig) o;
    // All five fields take part here. Keep this list and the one in hashCode in step, or equal
    // configs could land in different hash buckets.
    return Objects.equals(this.deleteTimeThresholdMinutes, purgeConfig.deleteTimeThresholdMinutes) &&
        Objects.equals(this.runtimeCapMinutes, purgeConfig.runtimeCapMinutes) &&
        Objects.equals(this.deleteSelectOperations, purgeConfig.deleteSelectOperations) &&
        Objects.equals(this.staleQueryThresholdDays, purgeConfig.staleQueryThresholdDays) &&
        Objects.equals(this.runWithinMins, purgeConfig.runWithinMins);
  }

  @Override
  public int hashCode() {
    return Objects.hash(deleteTimeThresholdMinutes, runtimeCapMinutes, deleteSelectOperations, staleQueryThresholdDays, runWithinMins);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PurgeConfig {\n");
    
    sb.append("    deleteTimeThresholdMinutes: ").append(toIndentedString(deleteTimeThresholdMinutes)).append("\n");
    sb.append("    runtimeCapMinutes: ").append(toIndentedString(runtimeCapMinutes)).append("\n");
    sb.append("    deleteSelectOperations: ").append(toIndentedString(deleteSelectOperations)).append("\n");
    sb.append("    staleQueryThresholdDays: ").append(toIndentedString(staleQueryThresholdDays)).append("\n");
    sb.append("    runWithinMins: ").append(toIndentedString(runWithinMins)).append("\n");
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
    // This indents any multi-line value so it nests under its label.
    return o.toString().replace("\n", "\n    ");
  }

}
