// Stand-in for HTC's consumer IR SDK (a device SDK, not served by any registry): one IR command, sent repeatCount
// times, as a carrier frequency in Hz and a pattern of alternating on and off times.
package com.htc.htcircontrol;

public class HtcIrData {

    private final int repeatCount;
    private final int frequency;
    private final int[] frame;

    public HtcIrData(int repeatCount, int frequency, int[] frame) {
        this.repeatCount = repeatCount;
        this.frequency = frequency;
        this.frame = frame;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getFrequency() {
        return frequency;
    }

    public int[] getFrame() {
        return frame;
    }
}
