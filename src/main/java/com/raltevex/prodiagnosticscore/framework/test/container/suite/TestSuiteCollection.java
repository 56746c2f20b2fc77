/*
 * Forms a tree of named folders, where each node holds its own TestSuite list and a list of child
 * collections. Name lookups search depth-first and return the first match found.
 */
package com.raltevex.prodiagnosticscore.framework.test.container.suite;

import java.util.ArrayList;
import java.util.List;

/**
 * A TestSuiteCollection is a folder or directory for TestSuite objects.
 * Collections can be nested.
 */
public class TestSuiteCollection {
	
	private String name;
	private List<TestSuiteCollection> subCollections = new ArrayList<>();
	private List<TestSuite> testSuites = new ArrayList<>();
	private String iconPath = "";

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void addTestSuite(TestSuite suite) {
		this.testSuites.add(suite);
	}

	/**
	 * Compares children only, not this collection itself. Each child is checked and then fully
	 * searched before its next sibling, so a deeper match under an earlier child wins over a later
	 * direct child. Every child needs a non-null name.
	 */
	public TestSuiteCollection getTestSuiteCollection(String name) {
		for (TestSuiteCollection tSC : this.subCollections) {
			if (tSC.getName().equals(name)) {
				return tSC;
			} else {
				TestSuiteCollection recursive = tSC.getTestSuiteCollection(name);
				if (recursive != null) {
					return recursive;
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks this node's own suites before any child, so a suite at this level shadows a
	 * same-named suite deeper down.
	 */
	public TestSuite getTestSuite(String name) {
		for (TestSuite suite : this.testSuites) {
			if (suite.getName().equals(name)) {
				return suite;
			}
		}

		// recurse
		for (TestSuiteCollection collection : this.subCollections) {
			TestSuite recursive = collection.getTestSuite(name);
			if (recursive != null) {
				return recursive;
			}
		}
		return null;
	}
	
	public TestSuite getLastTestSuite(){
		if(this.testSuites.size() > 0){
			return this.testSuites.get(this.testSuites.size()-1);
		}else{
			return null;
		}
	}

	public boolean isEmpty() {
		// Looks only at this node's suites and those of its direct children, so a tree whose only
		// suites sit two levels down reports empty.
		if(!this.testSuites.isEmpty()) {
			return false;
		}
		else {
			for(TestSuiteCollection suite : subCollections) {
				if(!suite.getTestSuites().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}
	
	public TestSuiteCollection getTestSuiteCollection(int index) {
		return this.subCollections.get(index);
	}
	
	public TestSuite getTestSuite(int index){
		return this.testSuites.get(index);
	}
	
	/**
	 * Returns the live list; changes made by callers alter this tree.
	 */
	public List<TestSuiteCollection> getTestSuiteCollections(){
		return this.subCollections;
	}

	public List<TestSuite> getTestSuites(){
		return this.testSuites;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addTestSuiteCollection(TestSuiteCollection toAdd) {
		subCollections.add(toAdd);
	}

}
