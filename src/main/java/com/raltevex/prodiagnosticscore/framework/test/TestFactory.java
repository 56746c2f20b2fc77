package com.raltevex.prodiagnosticscore.framework.test;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Static registry of test names, plus reflective creation of tests from the definitions held by
 * TestDefinitionsManager. All state is shared by every caller.
 */
public class TestFactory {

  public static final String TESTS_CLASS_PATH =
      "com.raltevex.prodiagnosticscore.tests.";

  private static SortedSet<String> sortedTestNames = new TreeSet<>();
  private static List<String> xmlOrderedTests = new ArrayList<>();
  private static Logger logger = new Logger(TestFactory.class);

  /**
   * Add a test to the test factory.
   *
   * @param testName test name
   */
  public static void addTest(String testName) {
    // The TreeSet drops duplicates itself. The list needs the contains check so each name keeps
    // its first position. Adding "B", "A", "B" gives sorted [A, B] and XML order [B, A].
    sortedTestNames.add(testName);
    if (!xmlOrderedTests.contains(testName)) {
      xmlOrderedTests.add(testName);
    }
  }

  /**
   * Get the list of test names sorted alphabetically.
   *
   * @return sorted list.
   */
  public static List<String> getTestSortedList() {
    // A copy, so callers cannot change the set.
    return new ArrayList<>(sortedTestNames);
  }

  /**
   * Get the list of test names sorted in the order they appear in the xml.
   *
   * @return the list.
   */
  public static List<String> getTestListOrderedByXml() {
    // Returns the live list, not a copy.
    return xmlOrderedTests;
  }

  /**
   * Get the test definition linked to this name.
   *
   * @param identifier identifier
   * @return the test definition if the test is found, null otherwise.
   */
  public static TestDefinition getTestDefinition(String identifier) {
    // Linear scan with an exact, case-sensitive match; the first match wins.
    for (TestDefinition td : TestDefinitionsManager.getInstance().getTestDefinitions()) {
      if (td.getIdentifier().equals(identifier)) {
        return td;
      }
    }
    return null;
  }

  /**
   * Instantiate a new object from the class of the test definition with the specified identifier.
   * We assume that the test class implements the Test interface.
   *
   * @param testClassName identifier of the test definition
   * @return the test
   */
  public static Test createInstance(String testClassName) {
    // The argument is used as a definition identifier. The class name comes from the definition
    // and is prefixed: "Foo" becomes "com.raltevex.prodiagnosticscore.tests.Foo". Every
    // failure below is logged and ends in a null return.
    TestDefinition testDefinition = getTestDefinition(testClassName);
    Class<?> testClass = null;
    Constructor<?> constructor = null;
    Test test = null;

    if (testDefinition != null) {
      try {
        testClass = Class.forName(TESTS_CLASS_PATH + testDefinition.getClassName());
      } catch (ClassNotFoundException cfne) {
        logger.log(Logger.Level.ERROR, cfne);
      }

      if (testClass != null) {
        // get a default (empty) test constructor
        try {
          // getConstructor finds only a public no-argument constructor.
          constructor = testClass.getConstructor((Class<?>[]) null);
        } catch (NoSuchMethodException nsme) {
          logger.log(Logger.Level.ERROR, nsme);
        }

        // instantiate a test object
        if (constructor != null) {
          try {
            test = (Test) constructor.newInstance((Object[]) null);
          } catch (IllegalArgumentException iae) {
            logger.log(Logger.Level.ERROR, iae);
          } catch (InstantiationException ie) {
            logger.log(Logger.Level.ERROR, ie);
          } catch (IllegalAccessException iae) {
            logger.log(Logger.Level.ERROR, iae);
          } catch (InvocationTargetException ite) {
            logger.log(Logger.Level.ERROR, ite);
          }
        }
      }
    } else {
      logger.log(Logger.Level.ERROR, "Could not find test definition for test " + testClassName);
    }

    if (test != null) {
      // init runs before arguments, audit modes and the definition are applied, so init cannot see
      // them.
      test.init();

      // set the arguments
      for (Argument argument : testDefinition.getArguments()) {
        // A rejected argument is logged and skipped; creation still succeeds.
        if (!test.setArgument(argument)) {
          logger.log(Logger.Level.ERROR,
              "Test " + testClassName + " does not handle argument " + argument.getName());
        }
      }

      // set the audit modes
      if (testDefinition.getAuditModes() != null) {
        test.setAuditModes(testDefinition.getAuditModes());
      }

      // set the test definition
      test.setTestDefinition(testDefinition);
    }

    return test;
  }
}
