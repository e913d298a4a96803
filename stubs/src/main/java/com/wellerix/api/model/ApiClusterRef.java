// Stand-in for Cloudera Manager's API model ApiClusterRef (the reference from
// a service to its cluster): only the cluster name.
package com.wellerix.api.model;

public class ApiClusterRef {

  private final String clusterName;

  public ApiClusterRef(String clusterName) {
    this.clusterName = clusterName;
  }

  public String getClusterName() {
    return clusterName;
  }
}
