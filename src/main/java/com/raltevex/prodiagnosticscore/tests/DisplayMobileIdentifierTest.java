/*
 * Reads the device identifier for SIM slot 0, plus slot 1 on multi-SIM devices, and shows each in
 * hexadecimal, decimal or both. setup fetches the slot 0 value. In operator audit mode it alters
 * three digits once and keeps that altered value for later setups. showIdentifier formats each
 * slot through the two formatResult overloads and sets the results. The imei and imeiAvailable
 * fields are shared between these steps and are overwritten for slot 1, so the pass/fail verdict
 * follows the last slot read.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.utils.IMEIMEIDUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DisplayMobileIdentifierTest extends Test {
    /**
     * Each mode carries the argument value that selects it in setArgument.
     */
    enum DisplayMode {
        HEX("hexadecimalDigits"),
        DEC("decimalDigits"),
        BOTH("bothHexAndDecimal");

        private String digits;

        DisplayMode(String digits) {
            this.digits = digits;
        }

        public String getDigits() {
            return digits;
        }
    }

    private String imei;
    /**
     * Holds the identifier altered by the first audit-mode setup; once set it is reused, so
     * repeated runs show the same altered value.
     */
    private String auditImei;
    /**
     * True only when the last identifier read was found, and it decides pass or fail in
     * showIdentifier.
     */
    private boolean imeiAvailable;
    private DisplayMode displayMode;


    @Override
    public void init() {
        super.init();

        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.display_mobile_identifier_test_imei_label);
        setDescription(R.string.display_mobile_identifier_test_imei_description);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_display_message.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_display_message.png"));
        setDetailsImage("images/test_panels/version_test_generic.png");

        // Hexadecimal is the default and also the fallback for unrecognised meidDisplayMode
        // values.
        displayMode = DisplayMode.HEX;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setup() {
        super.setup();

        imeiAvailable = false;
        // A null result means no identifier was read. The field then holds the localized no-id
        // text instead, which formatResult detects by comparing strings.
        imei = IMEIMEIDUtils.getDeviceId(0);

        if (imei != null) {
            imeiAvailable = true;
        } else {
            logger.log(Logger.Level.ERROR, "Telephony manager is null");
            imei = getContext().getString(R.string.display_message_test_no_device_id_found);
        }

        // test imei - 490154203237518
        // in audit mode, randomly alter the imei once and reuse the altered value on later setups
        // if no device id was found, the test number is used as the base
        if (isOperatorAuditTest() == true) {

            // The no-id text is not a digit string, so the fixed test number is used as the base.
            if (imeiAvailable == false) {
                imei = "490154203237518";
            }

            // generate a new audit imei unless a previous one exists
            if (auditImei == null) {

                // The generator is unseeded, so each first audit run changes the digits to
                // different values.
                Random generator = new Random();

                // change 3 digits in the imei
                List<Integer> changedDigits = new ArrayList<Integer>();
                // Each of the three passes alters a distinct index among 11, 12 and 13, so all
                // three positions change. This means the identifier must have at least 14
                // characters.
                for (int digitsChanged = 0; digitsChanged < 3; digitsChanged++) {

                    int digitToChange = 0;

                    // find a digit that has not been changed before
                    do {
                        digitToChange = generator.nextInt(3) + 11;  // get digit 11, 12, or 13
                    } while (changedDigits.contains(digitToChange) == true);

                    changedDigits.add(digitToChange);

                    // grab the original value
                    char c = imei.charAt(digitToChange);
                    // A non-digit character fails to parse, is logged and counts as 0, so its
                    // replacement is a digit from 1 to 8.
                    int original = 0;
                    try {
                        original = Integer.parseInt(String.valueOf(c));
                    } catch (NumberFormatException e) {
                        logger.log(Logger.Level.ERROR, e);
                    }

                    // audit the digit
                    // the modified has to be different from the original
                    int random;
                    // Draws again until the new value differs from the original. For example, an
                    // original 7 can become 0 to 6 or 8, and an original 9 can become any value
                    // from 0 to 8.
                    do {
                        random = generator.nextInt(9); // generates a number between 0 and 8
                    } while (random == original);

                    // replace the digit with a different one
                    String newValue = Integer.toString(random);
                    char[] digitToChangeChar = imei.toCharArray();
                    // Replacing one character in place keeps the length unchanged, so later passes
                    // and the check-digit handling see the same number of characters.
                    digitToChangeChar[digitToChange] = newValue.charAt(0);

                    // set the current imei output to the new value
                    imei = String.valueOf(digitToChangeChar);

                }

                // Stored so that later setups take the else branch and show this same altered
                // value.
                auditImei = imei;
            } else {
                imei = auditImei;
            }

        }
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "SHOW_IDENTIFIER", "showIdentifier");
    }

    public TestState showIdentifier() {

        // slot 0
        String result = formatResult(0);

        // slot 1 if multi-sim
        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        // On multi-SIM devices the shared fields are refilled with slot 1's value, which is read
        // without the audit alteration that setup applied to slot 0.
        if (descriptor.hasMultiSim()) {
            imei = IMEIMEIDUtils.getDeviceId(1);

            if (imei != null) {
                imeiAvailable = true;
            } else {
                imeiAvailable = false;
                logger.log(Logger.Level.ERROR, "Telephony manager is null");
                imei = getContext().getString(R.string.display_message_test_no_device_id_found);
            }

            result += "<br>" + formatResult(1);
        }

        setResults(result);

        // On multi-SIM devices this reflects slot 1 only, because its read overwrote the slot 0
        // result.
        if (imeiAvailable) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
        } else {
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }

        return null;
    }

    /**
     * Picks the single-SIM format or the numbered multi-SIM format for the slot, then formats the
     * current imei field, so imei must already hold that slot's value.
     */
    private String formatResult(int slot) {

        String format = getContext().getString(R.string.display_mobile_identifier_test_imei_result);

        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        if (descriptor.hasMultiSim()) {
            if (slot == 1) {
                format = getContext().getString(R.string.display_mobile_identifier_test_imei_result_multisim_2);
            } else {
                format = getContext().getString(R.string.display_mobile_identifier_test_imei_result_multisim_1);
            }
        }

        return formatResult(format);
    }

    private String formatResult(String format) {

        // The placeholder for a missing device id is shown as it is; it is no number to convert.
        if (imei.equals(getContext().getString(R.string.display_message_test_no_device_id_found))) {
            return String.format(format, imei);
        }

        String hexIMEI, decIMEI;
        // The value is kept as read in whichever form isHex reports, and IMEIMEIDUtils derives the
        // other form.
        if (IMEIMEIDUtils.isHex(imei)) {
            hexIMEI = imei;
            decIMEI = IMEIMEIDUtils.toDec(imei);
        } else {
            hexIMEI = IMEIMEIDUtils.toHex(imei);
            decIMEI = imei;
        }

        // A 14-character hex value gets its Luhn check digit appended, and any 15-character value
        // gets a hyphen before its last character. For example, "ABCDEF01234567" with check digit
        // c becomes "ABCDEF01234567-c".
        if (hexIMEI.length() == 14) {
            hexIMEI += IMEIMEIDUtils.getLuhnCheckDigit(hexIMEI);
        }
        if (hexIMEI.length() == 15) {
            hexIMEI = hexIMEI.substring(0, hexIMEI.length() - 1) + "-" + hexIMEI.substring(hexIMEI.length() - 1, hexIMEI.length()); // make it easier to read
        }
        // The same rule applies to decimal at 18 and 19 characters; values of other lengths are
        // shown with no check digit or hyphen.
        if (decIMEI.length() == 18) {
            decIMEI += IMEIMEIDUtils.getLuhnCheckDigit(decIMEI);
        }
        if (decIMEI.length() == 19) {
            decIMEI = decIMEI.substring(0, decIMEI.length() - 1) + "-" + decIMEI.substring(decIMEI.length() - 1, decIMEI.length()); // make it easier to read
        }

        String currentImei;
        // An unexpected mode falls through default into BOTH, which puts each form on its own
        // line.
        switch (displayMode) {
            case HEX:
                currentImei = String.format(format, HtmlUtils.addBold(hexIMEI));
                break;
            case DEC:
                currentImei = String.format(format, HtmlUtils.addBold(decIMEI));
                break;
            default:
            case BOTH:
                currentImei = String.format(format, "<br>Hex: " + HtmlUtils.addBold(hexIMEI) + "<br>Dec: " + HtmlUtils.addBold(decIMEI));
                break;
        }
        return currentImei;
    }

    @Override
    public void teardown() {

    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.IMEI;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean setArgument(Argument argument) {

        // Only meidDisplayMode is handled here; any value other than the DEC and BOTH strings,
        // including a typo, selects HEX.
        if (argument.equals("meidDisplayMode")) {
            String displayModeString = argument.getValue();

            if (displayModeString.equals(DisplayMode.DEC.getDigits())) {
                displayMode = DisplayMode.DEC;
            } else if (displayModeString.equals(DisplayMode.BOTH.getDigits())) {
                displayMode = DisplayMode.BOTH;
            } else {
                displayMode = DisplayMode.HEX;
            }

            return true;
        }

        return super.setArgument(argument);
    }

    @Override
    public List<String> getPermissions() {
        List<String> permissions = new ArrayList<String>();
        // Declared for reading the device identifier.
        permissions.add("android.permission.READ_PHONE_STATE");
        return permissions;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }

}
