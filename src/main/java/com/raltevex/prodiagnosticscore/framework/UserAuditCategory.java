package com.raltevex.prodiagnosticscore.framework;

/**
 * A named group of users with its own operator audit threshold, and whether a failed audit
 * restarts the test suite.
 */
public class UserAuditCategory {

  private String name;
  private Double auditThreshold;
  private Boolean restartTestSuiteOnFailedAudit;

  public UserAuditCategory(String name, Double auditThreshold, Boolean restartTestSuiteOnFailedAudit) {
    this.name = name;
    this.auditThreshold = auditThreshold;
    this.restartTestSuiteOnFailedAudit = restartTestSuiteOnFailedAudit;
  }

  public String getName() {
    return name;
  }

  public Double getAuditThreshold() {
    return auditThreshold;
  }

  public Boolean isRestartTestSuiteOnFailedAudit() {
    return restartTestSuiteOnFailedAudit;
  }
}
