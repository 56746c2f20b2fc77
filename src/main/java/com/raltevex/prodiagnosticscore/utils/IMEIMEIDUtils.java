package com.raltevex.prodiagnosticscore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.mediatek.telephony.TelephonyManagerEx;

/**
 * Luhn check digits in base 10 and 16, length-based classification, conversion between the 14-hex
 * and 18-decimal id forms, and telephony lookups.
 */
public class IMEIMEIDUtils {

    /*
        Luhn algorithm implementation for IMEI/MEID check digit calculation
     */

    // Device id length constants
    public static final int DEVICE_ID_HEX_LENGTH_WITHOUT_CHECK_DIGIT = 14;
    public static final int DEVICE_ID_HEX_LENGTH_WITH_CHECK_DIGIT = 15;
    public static final int DEVICE_ID_DEC_LENGTH_WITHOUT_CHECK_DIGIT = 18;
    public static final int DEVICE_ID_DEC_LENGTH_WITH_CHECK_DIGIT = 19;

    // doubled values with their digits summed, indexed by the original digit
    public static final int[] DOUBLE_DIGIT_SUM = {0,2,4,6,8,1,3,5,7,9};
    /**
     * Digit sum of the doubled value in base 16, e.g. 9 → 18 = 0x12 → 1 + 2 = 3.
     */
    public static final int[] DOUBLE_DIGIT_SUM_HEX = {0,2,4,6,8,10,12,14,1,3,5,7,9,11,13,15};

    /**
     * Calculate the Luhn check digit for a device id. Ids with a letter in the first two characters are handled as HEX.
     *
     * @param deviceId The device id
     * @return The Luhn check digit for the device id
     */
    public static String getLuhnCheckDigit(String deviceId) {

        // Only the first two characters decide the base. Strings shorter than 2 characters throw
        // StringIndexOutOfBoundsException.
        if(Character.isLetter(deviceId.charAt(0)) || Character.isLetter(deviceId.charAt(1))) {
            return getLuhnCheckDigitHex(deviceId);
        }

        // initialize
        int sum = 0;
        // Indexes whose parity matches the length parity are added as is. The digit next to the
        // check position is always doubled. For example, "49015420323751" sums to 52, giving check
        // digit 8.
        int parity = deviceId.length() % 2;

        // step through each digit
        for(int i = deviceId.length() - 1; i >= 0; i--) {
            int digit = Character.digit(deviceId.charAt(i), 10);

            // double every second digit specific to the device id and parity
            if(i % 2 == parity) {
                sum += digit;
            } else {
                // sum the digits
                sum += DOUBLE_DIGIT_SUM[digit];
            }
        }

        // if the last digit is not zero, return 10 - the last digit
        int lastSum = sum % 10;
        return String.valueOf(lastSum == 0 ? 0 : (10 - lastSum));
    }

    /**
     * Calculate the Luhn check digit for a HEX device id
     *
     * @param deviceId The HEX device id
     * @return The Luhn check digit for the device id
     */
    @SuppressLint("DefaultLocale")
    public static String getLuhnCheckDigitHex(String deviceId) {

        // initialize
        int sum = 0;
        // Summation order does not matter, so this loop runs left to right. For example,
        // "A0000000002329" sums to 23, and 16 - 7 gives "9".
        int parity = deviceId.length() % 2;

        // step through each digit
        for(int i = 0; i <= deviceId.length() - 1; i++) {
            int digit = Character.digit(deviceId.charAt(i), 16);

            // double every second digit specific to the device id and parity
            if(i % 2 == parity) {
                sum += digit;
            } else {
                // sum the digits
                sum += DOUBLE_DIGIT_SUM_HEX[digit];
            }
        }

        // if the last digit is not zero, return 16 - the last digit
        int lastSum = sum % 16;
        // Values 10–15 become uppercase letters, e.g. 16 - 6 = 10 gives "A".
        return Integer.toHexString(lastSum == 0 ? 0 : (16 - lastSum)).toUpperCase();
    }

    /**
     * Checks length only. The characters themselves are not validated.
     */
    public static boolean isHex(String deviceId) {
        return deviceId.length() == DEVICE_ID_HEX_LENGTH_WITHOUT_CHECK_DIGIT || deviceId.length() == DEVICE_ID_HEX_LENGTH_WITH_CHECK_DIGIT;
    }

    public static boolean isDec(String deviceId) {
        return deviceId.length() == DEVICE_ID_DEC_LENGTH_WITHOUT_CHECK_DIGIT || deviceId.length() == DEVICE_ID_DEC_LENGTH_WITH_CHECK_DIGIT;
    }

    /**
     * Hex characters 0–7 become 10 decimal digits and characters 8–13 become 8, each zero-padded.
     * For example, "A0000000002329" gives "2684354560" + "00009001". A trailing check digit is
     * dropped. Input shorter than 14 characters throws.
     */
    public static String toDec(String hex) {

        int decLengthFirstPart = 10;
        int decLengthSecondPart = 8;

        String tmpHex = hex;

        if(tmpHex.length() == DEVICE_ID_HEX_LENGTH_WITH_CHECK_DIGIT) {
            tmpHex = tmpHex.substring(0, tmpHex.length() - 1);
        }

        // pad both parts with leading zeros
        String firstPart = Long.toString(Long.parseLong(tmpHex.substring(0,8), 16));
        int firstPartLength = firstPart.length();
        for(int i = 0; i < decLengthFirstPart - firstPartLength; i++) {
            firstPart = "0" + firstPart;
        }

        String secondPart = Long.toString(Long.parseLong(tmpHex.substring(8,14), 16));
        int secondPartLength = secondPart.length();
        for(int i = 0; i < decLengthSecondPart - secondPartLength; i++) {
            secondPart = "0" + secondPart;
        }

        String dec = firstPart + secondPart;

        return dec;
    }

    /**
     * The parts are zero-padded to 8 and 6 characters but not uppercased. For example,
     * "268435456000009001" gives "a0000000" + "002329".
     */
    public static String toHex(String dec) {
        String tmpDec = dec;

        if(tmpDec.length() == DEVICE_ID_DEC_LENGTH_WITH_CHECK_DIGIT) {
            tmpDec = tmpDec.substring(0, tmpDec.length() - 1);
        }

        String firstPart = String.format("%08x", Long.parseLong(tmpDec.substring(0, 10)));
        String secondPart = String.format("%06x", Long.parseLong(tmpDec.substring(10,18)));

        String hex = firstPart + secondPart;
        return hex;
    }
        
    /**
     * On multi-SIM devices the slot is passed to the MTK manager. Otherwise slotId is ignored. If
     * the property is missing or non-numeric, the phone type stays PHONE_TYPE_NONE. Returns -1
     * when there is no telephony service.
     */
    public static int getPhoneType(int slotId) {
    	
    	if(DeviceDescriptorManager.getInstance().getDeviceDescriptor().hasMultiSim()) {
            TelephonyManagerEx telephonyManagerEx = new TelephonyManagerEx(ProDiagnosticsCore.getInstance().getApplicationContext());
            return telephonyManagerEx.getPhoneType(slotId);
            
        } else {
        	
        	TelephonyManager telephonyManager = (TelephonyManager)ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            
        	if(telephonyManager!=null) {
            	int currentPhoneType = telephonyManager.getPhoneType();
            	
            	if(currentPhoneType==TelephonyManager.PHONE_TYPE_NONE) { // fall back to the system property when no phone type is reported
            		String currentPhoneTypePropValue = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("gsm.current.phone-type", new Logger(ProDiagnosticsCore.getInstance().getClass()));
            		try {
            			currentPhoneType = Integer.parseInt(currentPhoneTypePropValue);
            		} catch (NumberFormatException e) {
            			// a missing or empty property leaves the phone type at none
            		}
            	}
            	
        		return currentPhoneType;
        	} else {
        		return -1;
        	}
        }
    }

    /**
     * Gets the current device id.
     *
     * @return the device id
     */
    public static String getDeviceId(int slotId) {


        // multi-SIM devices use the MTK telephony manager
        if(DeviceDescriptorManager.getInstance().getDeviceDescriptor().hasMultiSim()) {
            TelephonyManagerEx telephonyManagerEx = new TelephonyManagerEx(ProDiagnosticsCore.getInstance().getApplicationContext());
            return telephonyManagerEx.getDeviceId(slotId);
        } else {
            // The single-SIM path ignores slotId and returns null when there is no telephony
            // service.
            TelephonyManager telephonyManager = (TelephonyManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                return telephonyManager.getDeviceId();
            } else {
                return null;
            }
        }
    }
}
