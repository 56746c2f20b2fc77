/*
 * Checks whether root access is available and whether the build looks unofficial, then reports
 * both and fails if either is found. getFirstRunState does the detection through the RootTools
 * library and Build.TAGS and stores two flags; displayResult turns these into an HTML-style report
 * and the system result. The test reports that it runs in the background and is not subjective.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;
import com.stericson.RootTools.RootTools;

import java.io.IOException;

public class RootCheckTest extends Test{
  /**
   * True when build tags are present but lack release-keys; set in getFirstRunState and read by
   * displayResult.
   */
  boolean customRom;
  private boolean rootAvailable;
  
  @Override
  public void init(){
    super.init();
    
    DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
    setName(R.string.root_check_test_label);
    setDescription(R.string.root_check_test_description);
    setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
    setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
    setDetailsImage("images/test_panels/version_test_generic.png");
  }
  
  @Override
  public Class<? extends TestActivity> getActivityClass(){
    return BasicTestActivity.class;
  }
  
  @Override
  public TestState getFirstRunState(){
    setResults(getContext().getString(R.string.root_check_test_initial_result));
    
    try{
      // Closes any open RootTools shells first; a failure to close is only logged, and the check
      // continues.
      RootTools.closeAllShells();
    }catch (IOException e){
      logger.log(Logger.Level.ERROR, e);
    }
    
    rootAvailable = RootTools.isRootAvailable();
    
    String tags = Build.TAGS;
    // A null TAGS value counts as an official build; tags of test-keys give true, and release-keys
    // give false.
    customRom = tags != null && !tags.contains("release-keys");
    
    return new TestState(this, "DISPLAY RESULT", "displayResult");
  }
  
  public TestState displayResult(){
    StringBuilder buffer = new StringBuilder();
    // Each line pairs a finding with a pass or fail marker, and the two lines are separated by
    // <br>.
    if(rootAvailable){
      buffer.append(getContext().getString(R.string.root_check_test_root_available)).append(" - ").append(getContext().getString(R.string.fail_html));
    }else{
      buffer.append(getContext().getString(R.string.root_check_test_root_not_available)).append(" - ").append(getContext().getString(R.string.pass_html));
    }
    buffer.append("<br>");
    
    if(customRom){
      buffer.append(getContext().getString(R.string.root_check_test_custom_rom)).append(" - ").append(getContext().getString(R.string.fail_html));
    }else{
      buffer.append(getContext().getString(R.string.root_check_test_official_rom)).append(" - ").append(getContext().getString(R.string.pass_html));
    }
    
    
    // Either finding alone is enough to fail; the test passes only when both are absent.
    if(rootAvailable || customRom){
      setSystemResult(TestResult.TestExecutionResult.FAIL);
    }else{
      setSystemResult(TestResult.TestExecutionResult.PASS);
    }
    setResults(buffer.toString());
    
    
    
    // No further state follows, so this result is final.
    return null;
  }
  
  @Override
  public boolean doesRunInBackground(){
    return true;
  }
  
  @Override
  public TestTypes.TestType getTestType(){
    return TestTypes.TestType.ROOT;
  }
  
  @Override
  public boolean isSubjective(){
    return false;
  }
  
  @Override
  public void teardown(){

  }
  
  @Override
  public Test.TestSupport getTestSupport(){
    return Test.TestSupport.ENABLED;
  }

  @Override
  public TestState getPreconditionState() {
    return null;
  }
}
