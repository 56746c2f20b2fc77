/*
 * String constants naming three ways a fail code is shown: code, description, or both.
 */
package com.raltevex.prodiagnosticscore.utils;

public class FailCodeDisplayMode {
	public static final String CODE_ONLY = "CODE_ONLY";
	public static final String CODE_AND_DESCRIPTION = "CODE_AND_DESCRIPTION";
	public static final String DESCRIPTION_ONLY = "DESCRIPTION_ONLY";
}
