package com.raltevex.prodiagnosticscore.framework;

/**
 * Told by a {@link Test} when its state changes, so that a view can show it.
 */
public interface TestStateObserver {

  void onSetupComplete();

  void updateName(Test test);

  void updateDescription(Test test);

  void updateIcon(Test test);

  void updateThumbnail(Test test);

  void updateDetailsImage(Test test);

  void updateExtraInstruction(Test test);

  void updateControlsState(Test test, boolean enabled);

  void updateResults(Test test);

  void updateSystemResults(Test test);
}
