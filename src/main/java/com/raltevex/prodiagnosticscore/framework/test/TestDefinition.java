package com.raltevex.prodiagnosticscore.framework.test;

import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.util.ArrayList;
import java.util.List;

/**
 * Identity is the identifier alone. Two definitions with the same identifier are equal even if
 * their class names differ.
 */
public class TestDefinition {
  // fields
  private String testType;
  private String identifier;
  private String customerIdentifier;
  private String className;
  private List<Argument> arguments;
  private List<AuditMode> auditModes;

  // constructor
  public TestDefinition(String identifier, String customerIdentifier, String className) {
    this.identifier = identifier;
    this.customerIdentifier = customerIdentifier;
    this.className = className;
    this.arguments = new ArrayList<>();
    this.auditModes = new ArrayList<>();
  }

  // get functions
  public String getIdentifier() {
    return identifier;
  }

  public String getCustomerIdentifier() {
    return customerIdentifier;
  }

  public String getClassName() {
    return className;
  }

  public String getTestType() {
    return testType;
  }

  public void setTestType(String testType) {
    this.testType = testType;
  }

  /**
   * The first argument with a given name wins, and later ones with the same name are dropped.
   * Names are compared case-sensitively.
   */
  public void addArgument(Argument argument) {
    boolean found = false;

    // check if the argument name is not yet added to the list of arguments
    for (Argument arg : arguments) {
      if (arg.getName().equals(argument.getName())) {
        found = true;
        break;
      }
    }

    // add the argument if it is not found in the list of arguments yet
    if (!found) {
      arguments.add(argument);
    }
  }

  /**
   * Returns the live list. Caller changes alter what TestFactory.createInstance applies.
   */
  public List<Argument> getArguments() {
    return arguments;
  }

  @Override
  public boolean equals(Object o) {
    // equality is based on the test identifier attribute
    if (o instanceof TestDefinition) {
      TestDefinition other = (TestDefinition) o;

      return identifier.equals(other.getIdentifier());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return identifier.hashCode();
  }

  public List<AuditMode> getAuditModes() {
    return auditModes;
  }

  /**
   * Replaces the list reference and may set it to null, which createInstance checks for.
   */
  public void setAuditModes(List<AuditMode> auditModes) {
    this.auditModes = auditModes;
  }
}
