// Stand-in for Cloudera Manager's API model ApiService (a service of a
// cluster): only its name and its cluster reference.
package com.wellerix.api.model;

public class ApiService {

  private final String name;
  private final ApiClusterRef clusterRef;

  public ApiService(String name, ApiClusterRef clusterRef) {
    this.name = name;
    this.clusterRef = clusterRef;
  }

  public String getName() {
    return name;
  }

  public ApiClusterRef getClusterRef() {
    return clusterRef;
  }
}
