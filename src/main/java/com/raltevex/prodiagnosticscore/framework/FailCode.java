/*
 * Holds one fail code: its category name and priority, code, default description, per-locale
 * translations of that description, a fail-fast flag and a list of tests as strings.
 * getDescriptionForLocale picks the translation for a locale when there is one, otherwise the
 * default description.
 */
package com.raltevex.prodiagnosticscore.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailCode {

  private String categoryName;
  private int categoryPriority;
  private String code;
  private String description;
  /**
   * Keys are the locale strings passed to getDescriptionForLocale, and values are the translated
   * descriptions.
   */
  private Map<String, String> descriptionTr;
  /**
   * Both value constructors start this as false, and only setIsFailFast changes it.
   */
  private boolean failFast;
  private List<String> tests;

  public FailCode() {
    this.tests = new ArrayList<>();
    this.descriptionTr = new HashMap<>();
  }

  public FailCode(String category, int priority, String code, String description) {
    this.categoryName = category;
    this.categoryPriority = priority;
    this.code = code;
    this.description = description;
    this.failFast = false;
    this.descriptionTr = new HashMap<>();
  }

  public FailCode(String categoryName, int categoryPriority, String code, String description,
      Map<String, String> descriptionTr) {
    this.categoryName = categoryName;
    this.categoryPriority = categoryPriority;
    this.code = code;
    this.description = description;
    this.failFast = false;
    // The caller's map is stored as the same object, so later changes the caller makes to it show
    // up here.
    this.descriptionTr = descriptionTr;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public void setCategoryPriority(int categoryPriority) {
    this.categoryPriority = categoryPriority;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public int getCategoryPriority() {
    return categoryPriority;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public boolean isFailFast() {
    return failFast;
  }

  public void setIsFailFast(boolean failFast) {
    this.failFast = failFast;
  }

  public Map<String, String> getDescriptionTr() {
    return descriptionTr;
  }

  public void setDescriptionTr(Map<String, String> descriptionTr) {
    this.descriptionTr = descriptionTr;
  }

  public String getDescriptionForLocale(String locale) {
    String description;

    // A missing key and an empty string are treated alike. With {"de" -> ""}, locale "de" falls
    // back to the default description.
    if (descriptionTr.get(locale) != null && !descriptionTr.get(locale).isEmpty()) {
      description = descriptionTr.get(locale);
    } else {
      description = this.description;
    }

    return description;
  }

  public List<String> getTests() {
    return tests;
  }

  public void setTests(List<String> tests) {
    this.tests = tests;
  }
}
