/*
 * Shows a configurable message and passes at once, with no user input and no hardware access. init
 * gives message an empty LocalizableString, so getFirstRunState has an object to read even when no
 * argument arrives. setArgument replaces it when a message argument is supplied. The first state
 * sets the results and the PASS result and returns null, so no further state follows.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public class RemoveBackCoverTest extends Test {
  public static final String MESSAGE_ARGUMENT_NAME = "message";
  
  private LocalizableString message;
  
  @Override
  public void init(){
    super.init();
    
    DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
    setName(R.string.remove_back_cover_test_label);
    setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_display_message.png"));
    setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_display_message.png"));
    
    message = new LocalizableString();
  }
  
  @Override
  public boolean setArgument(Argument argument){
    if(argument.equals(MESSAGE_ARGUMENT_NAME)){
      // The argument value is cast directly, so a value of another type throws ClassCastException
      // here.
      message = (LocalizableString) Argument.getArgumentValue(argument);
      return true;
    }
    return super.setArgument(argument);
  }
  
  @Override
  public Class<? extends TestActivity> getActivityClass(){
    return BasicTestActivity.class;
  }
  
  @Override
  public TestState getFirstRunState(){
     // The result is PASS whatever the message text is.
     setResults(message.getString());
     setSystemResult(TestResult.TestExecutionResult.PASS);
     
     return null;
  }
  
  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.REMOVE_BACK_COVER;
  }
  
  @Override
  public void teardown(){
    //Nothing to do here
  }
  
  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  public TestState getPreconditionState() {
    return null;
  }
}
