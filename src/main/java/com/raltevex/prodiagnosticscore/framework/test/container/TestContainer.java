/*
 * Keeps an ordered list of `Test` objects acting as a suite or a chooser, plus a suite name and a
 * flag for disabling navigation buttons. The order set by `appendTest` and `insertTest` is the
 * order that index lookups and next/previous navigation follow. Lookups by name or identifier
 * return the first match.
 */
package com.raltevex.prodiagnosticscore.framework.test.container;

import com.raltevex.prodiagnosticscore.framework.Test;

import java.util.ArrayList;
import java.util.List;

public class TestContainer
{
	public enum TestContainerType
	{
		TEST_SUITE,
		TEST_CHOOSER
	}
	
	private List<Test> tests = new ArrayList<Test>();
	private String testSuiteName;
    private TestContainerType containerType;
    private boolean navigationButtonsDisabled;

    {
        // These defaults apply to every instance, while `containerType` stays null until
        // `setContainerType` is called.
        testSuiteName = "";
        navigationButtonsDisabled = false;
    }

	public void appendTest(Test test)
	{
		tests.add(test);
	}
	
	public Test getTest(int index)
	{
		return tests.get(index);
	}

	public Test getTestByName(String name)
	{
		for(Test test : tests)
		{
			if(test.getName().equals(name))
				return test;
		}
		
		return null;
	}

    public Test getTestByClassName(String className)
    {
        for(Test test : tests)
        {
            if(test.getIdentifier().equals(className))
                return test;
        }

        return null;
    }

    public int getTestIndexByClassName(String className)
    {
        for(int i=0;i<tests.size();i++)
        {
            if(tests.get(i).getIdentifier().equals(className))
                return i;
        }

        return -1;
    }

	/**
	 * Matches by reference (`==`), not `equals`. Returns null when the test is last or absent; for
	 * example, in [A,B,C] the next of C is null.
	 */
	public Test getNextTest(Test test)
	{
		for(int i=0;i<tests.size();i++)
		{
			Test testInList = tests.get(i);
			
			if(testInList == test)
			{
				int nextIndex = ++i;
				
				if(nextIndex<tests.size())
					return tests.get(nextIndex);
				else
					return null;
			}	
		}

		return null;
	}

	/**
	 * The loop starts at index 1, so the first test and absent tests both yield null. For example,
	 * in [A,B,C] the previous of B is A.
	 */
	public Test getPreviousTest(Test test)
	{
		for(int i=1;i<tests.size();i++)
		{
			Test testInList = tests.get(i);
			
			if(testInList == test)
			{
				int previousIndex = --i;
				
				if(previousIndex<tests.size())
					return tests.get(previousIndex);
				else
					return null;
			}	
		}

		return null;
	}

	public void setTestSuiteName(String name)
	{
		this.testSuiteName = name;
	}
	
	public String getTestSuiteName()
	{
		return this.testSuiteName;
	}

	public void setContainerType(TestContainerType containerType)
	{
		this.containerType = containerType;
	}

    public TestContainerType getContainerType() {
        return containerType;
    }

    public void insertTest(int position, Test test)
	{
		tests.add(position, test);
	}

	public int size()
	{
		return tests.size();
	}

	/**
	 * Returns the backing list itself, so changes made through it alter the container's contents
	 * and navigation order.
	 */
	public List<Test> getTests()
	{
		return tests;
	}

    public int getTestIndex(Test test)
    {
        for(int i=0;i<tests.size();i++)
        {
            if(tests.get(i)==test)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Uses the same identifier match as `getTestIndexByClassName` and returns -1 when nothing
     * matches.
     */
    public int getTestIndex(String identifier)
    {
        for(int i=0;i<tests.size();i++)
        {
            if(tests.get(i).getIdentifier().equals(identifier))
            {
                return i;
            }
        }

        return -1;
    }

    public void setDisableNavigationButtons(boolean navigationButtonsDisabled)
    {
        this.navigationButtonsDisabled = navigationButtonsDisabled;
    }

    public boolean areNavigationButtonsDisabled()
    {
        return navigationButtonsDisabled;
    }
}
