package com.raltevex.prodiagnosticscore.framework.test;

import com.raltevex.prodiagnosticscore.framework.Test;

/**
 * A state that the state machine executes only after its delay has passed.
 */
public class TimerTestState extends TestState {

  private long delay;

  public TimerTestState(Test test, String name, String functionName, long delay) {
    super(test, name, functionName);
    this.delay = delay;
  }

  /**
   * @return the delay in milliseconds before the state executes
   */
  public long getDelay() {
    return delay;
  }
}
