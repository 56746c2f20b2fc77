/*
 * Represents one step of a test. execute reflectively calls the no-argument method named
 * functionName on the test and returns the TestState that method gives back, or null on any
 * failure. The running flag starts true and only stop clears it; execute does not read it.
 */
package com.raltevex.prodiagnosticscore.framework.test;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestState {

  protected Logger logger = new Logger(getClass());

  private Test test;
  private String name;
  private String functionName;
  private boolean running;

  public TestState(Test test, String name, String functionName) {
    this.test = test;
    this.name = name;
    this.functionName = functionName;
    this.running = true;
  }

  public Test getTest() {
    return test;
  }

  public String getName() {
    return name;
  }

  public String getFunctionName() {
    return functionName;
  }

  public boolean isRunning() {
    return running;
  }

  public void stop() {
    this.running = false;
  }

  public TestState execute() {
    Class<?> testClass = test.getClass();
    Method method = null;

    // try to get the method in the current test class, if not found look in the super class
    while (testClass != null) {
      // getDeclaredMethod sees only a class's own methods, so the loop climbs the superclass
      // chain. The not-found error is logged once, at the class with no superclass.
      try {
        method = testClass.getDeclaredMethod(functionName, (Class<?>[]) null);
      } catch (NoSuchMethodException nsme) {
        if (testClass.getSuperclass() == null) {
          logger.log(Logger.Level.ERROR, nsme);
        }
        method = null;
      }
      // we found the method
      if (method != null) {
        break;
      }
      testClass = testClass.getSuperclass();
    }

    if (method != null) {
      try {
        // The result is cast to TestState, so the named method must return one.
        return (TestState) method.invoke(test, (Object[]) null);
      } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
        logger.log(Logger.Level.ERROR, e);
      }
    }
    return null;
  }
}
