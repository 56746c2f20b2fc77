/*
 * Pairs a model string with its carrier and a support level. Device descriptors add one
 * ModelNumber for each variant to their modelNumbers list. isSupported passes the question on to
 * the stored ModelSupport value.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

public class ModelNumber {

    /**
     * Each constant carries a display label, and getCarrier returns that label rather than the
     * constant name; for example, BELL_ROGERS_TELUS gives "Bell, Rogers & Telus".
     */
    public enum Carriers {
        ATT("AT&T"),
        SPRINT("Sprint"),
        TMOBILE("T-Mobile"),
        USC("US Cellular"),
        VERIZON("Verizon"),
        METROPCS("Metro PCS"),
        BELL_ROGERS_TELUS("Bell, Rogers & Telus"),
        UNLOCKED("Unlocked"),
        UNKNOWN("Unknown");

        private String displayName;

        Carriers(String name) {
            this.displayName = name;
        }

        public String getCarrier() {
            return displayName;
        }
    }

    /**
     * The three fields are mutable through the setters below, so an entry already in a
     * descriptor's list can be changed in place.
     */
    private String modelNumber;
    private Carriers carrier;
    private DeviceDescriptor.ModelSupport modelSupport;

    public ModelNumber(String model, Carriers carrier, DeviceDescriptor.ModelSupport modelSupport) {
        this.modelNumber = model;
        this.carrier = carrier;
        this.modelSupport = modelSupport;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public Carriers getCarrier() {
        return carrier;
    }

    public void setCarrier(Carriers carrier) {
        this.carrier = carrier;
    }

    public DeviceDescriptor.ModelSupport getModelSupport() {
        return modelSupport;
    }

    public void setModelSupport(DeviceDescriptor.ModelSupport modelSupport) {
        this.modelSupport = modelSupport;
    }

    public boolean isSupported() {
        // Delegates to ModelSupport.isSupported; if modelSupport has been set to null, this throws
        // a NullPointerException.
        return getModelSupport().isSupported();
    }

}
