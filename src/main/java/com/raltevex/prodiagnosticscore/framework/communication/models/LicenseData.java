/*
 * Holds a passphrase and an encrypted license string as two mutable fields. No encryption,
 * decryption or validation happens here; the values pass through unchanged.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

public class LicenseData
{
    //Fields
    private String passphrase;
    private String encryptedLicense;

    //Constructors
    public LicenseData(String passphrase, String encryptedLicense)
    {
        this.passphrase = passphrase;
        this.encryptedLicense = encryptedLicense;
    }


    //Getters & Setters
    public String getPassphrase() { return passphrase; }

    public void setPassphrase(String passphrase) { this.passphrase = passphrase; }

    public String getEncryptedLicense() { return encryptedLicense; }

    public void setEncryptedLicense(String encryptedLicense) { this.encryptedLicense = encryptedLicense; }
}
