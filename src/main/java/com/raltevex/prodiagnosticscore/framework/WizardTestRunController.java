package com.raltevex.prodiagnosticscore.framework;

/**
 * The test run controller of the wizard flavour.
 */
public class WizardTestRunController extends TestRunController {
}
