/*
 * Bundles device info, report details and simplified test results into one object, optionally with
 * a cracked image and a transaction id. The three-argument constructor leaves crackedImage and
 * transactionId null, while the five-argument one sets all five fields; each field can also be
 * replaced through its setter.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

import java.util.List;

public class PdfDeviceResults {
    //Fields
    private DeviceInfo deviceInfo;
    private ReportDetails reportDetails;
    private List<SimplifiedTestResult> testResults;
    /**
     * The image is held as a String, so any image data has to be encoded as text before it is
     * stored here.
     */
    private String crackedImage;
    private String transactionId;

    //Constructors
    public PdfDeviceResults(DeviceInfo deviceInfo, ReportDetails reportDetails, List<SimplifiedTestResult> testResults) {
        // The list is stored by reference, not copied, so later changes the caller makes to it are
        // visible through getTestResults.
        this.deviceInfo = deviceInfo;
        this.reportDetails = reportDetails;
        this.testResults = testResults;
    }

    /**
     * Does the same as the three-argument form and also records the image and the transaction id;
     * either of these may be passed as null.
     */
    public PdfDeviceResults(DeviceInfo deviceInfo, ReportDetails reportDetails, List<SimplifiedTestResult> testResults, String crackedImage, String transactionId) {
        this.deviceInfo = deviceInfo;
        this.reportDetails = reportDetails;
        this.testResults = testResults;
        this.crackedImage = crackedImage;
        this.transactionId = transactionId;
    }

    //Getters & Setters
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ReportDetails getReportDetails() {
        return reportDetails;
    }

    public void setReportDetails(ReportDetails reportDetails) {
        this.reportDetails = reportDetails;
    }

    public List<SimplifiedTestResult> getTestResults() {
        return testResults;
    }

    /**
     * Replaces the stored list reference; the previous list is not modified.
     */
    public void setTestResults(List<SimplifiedTestResult> testResults) {
        this.testResults = testResults;
    }

    public String getCrackedImage() {
        return crackedImage;
    }

    public void setCrackedImage(String crackedImage) {
        this.crackedImage = crackedImage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
