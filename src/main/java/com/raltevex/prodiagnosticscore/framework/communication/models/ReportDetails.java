package com.raltevex.prodiagnosticscore.framework.communication.models;

/**
 * When a report's tests started and ended, and their overall result.
 */
public class ReportDetails {
    //Fields
    private String startDate;
    private String endDate;
    private String result;

    //Constructors
    public ReportDetails(String startDate, String endDate, String result) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.result = result;
    }
}
