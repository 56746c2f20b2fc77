/*
 * Carries the PDF template name for a session, with the platform set to "android" at construction.
 * TEMPLATE_CERTIFICATION and TEMPLATE_TEST_EDITOR are the template names defined here for
 * pdfTemplate.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

public class SessionParams
{
    //Fields
    public static final String PLATFORM_ANDROID = "android";

    public static final String TEMPLATE_CERTIFICATION = "certification";
    @SuppressWarnings("unused")
    public static final String TEMPLATE_TEST_EDITOR = "testeditor";

    private String pdfTemplate;
    @SuppressWarnings("FieldCanBeLocal")
    private String platform;

    //Constructors
    public SessionParams(String pdfTemplate)
    {
        // Platform is not a constructor argument; it starts as PLATFORM_ANDROID and changes only
        // through setPlatform.
        this.pdfTemplate = pdfTemplate;
        this.platform = PLATFORM_ANDROID;
    }


    //Getters & Setters
    public String getPdfTemplate()
    {
        return pdfTemplate;
    }

    public void setPdfTemplate(String pdfTemplate)
    {
        this.pdfTemplate = pdfTemplate;
    }

    @SuppressWarnings("unused")
    public String getPlatform()
    {
        return platform;
    }

    @SuppressWarnings("unused")
    public void setPlatform(String platform)
    {
        this.platform = platform;
    }
}
