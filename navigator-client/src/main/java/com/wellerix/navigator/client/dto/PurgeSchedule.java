package com.wellerix.navigator.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The schedule on which to run a Purge job, as held by {@link PurgeJobDetails}.
 */
@ApiModel(description = "The schedule on which to run a Purge job, as held by {@link PurgeJobDetails}.")
public class PurgeSchedule {
  /**
   * Held as given; this class never parses or checks the expression.
   */
  @JsonProperty("cronExpression")
  private String cronExpression = null;

  public PurgeSchedule cronExpression(String cronExpression) {
    this.cronExpression = cronExpression;
    return this;
  }

   /**
   * Quartz cron expression of the times purge is scheduled to run.
   * @return cronExpression
  **/
  @ApiModelProperty(value = "Quartz cron expression of the times purge is scheduled to run.")
  public String getCronExpression() {
    return cronExpression;
  }

  public void setCronExpression(String cronExpression) {
    this.cronExpression = cronExpression;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PurgeSchedule purgeSchedule = (PurgeSchedule) o;
    // Two schedules with no expression are equal.
    return Objects.equals(this.cronExpression, purgeSchedule.cronExpression);
  }

  @Override
  public int hashCode() {
    return Objects.hash(cronExpression);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PurgeSchedule {\n");
    
    sb.append("    cronExpression: ").append(toIndentedString(cronExpression)).append("\n");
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
    // Example: "a\nb" becomes "a\n    b", so a multi-line value stays indented under its field in
    // toString.
    return o.toString().replace("\n", "\n    ");
  }

}
