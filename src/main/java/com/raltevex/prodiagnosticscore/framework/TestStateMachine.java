package com.raltevex.prodiagnosticscore.framework;

import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;

/**
 * Runs one test on its own thread: setup, then the precondition chain, then the first-run chain.
 * Each state's execute gives the next state, and null ends a chain. A TimerTestState is executed
 * after its delay. The test's teardown runs when the machine is stopped.
 */
public class TestStateMachine implements Runnable {

  private Logger logger = new Logger(getClass());

  private final Test test;
  private Thread thread;
  private volatile boolean running;
  private volatile boolean stopped;
  private boolean suspended;

  public TestStateMachine(Test test) {
    this.test = test;
  }

  /**
   * Starts the machine's thread and returns at once.
   */
  public void run() {
    if (thread != null) {
      return;
    }
    running = true;
    thread = new Thread(this::runStates, "TestStateMachine-" + test.getClass().getSimpleName());
    thread.start();
  }

  private void runStates() {
    try {
      test.setup();
      runChain(test.getPreconditionState());
      runChain(test.getFirstRunState());
    } catch (InterruptedException e) {
      logger.log(Logger.Level.INFO, "Test state machine interrupted");
    } finally {
      running = false;
    }
  }

  private void runChain(TestState state) throws InterruptedException {
    while (state != null && !stopped) {
      waitWhileSuspended();
      if (stopped) {
        return;
      }
      if (state instanceof TimerTestState) {
        Thread.sleep(((TimerTestState) state).getDelay());
        waitWhileSuspended();
        if (stopped) {
          return;
        }
      }
      state = state.execute();
    }
  }

  private synchronized void waitWhileSuspended() throws InterruptedException {
    while (suspended && !stopped) {
      wait();
    }
  }

  public boolean isRunning() {
    return running;
  }

  public synchronized void suspend() {
    suspended = true;
  }

  public synchronized void resume() {
    suspended = false;
    notifyAll();
  }

  /**
   * Stops the machine, waits for its thread to end (unless called from that thread), then tears the
   * test down.
   */
  public void stopAndWait() {
    synchronized (this) {
      stopped = true;
      notifyAll();
    }
    if (thread != null && thread != Thread.currentThread()) {
      thread.interrupt();
      try {
        thread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    running = false;
    test.teardown();
  }
}
