package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Complex FFT data (real and imaginary parts interleaved) with the peaks found in it.
 */
public class SpectrumData {

    private double[] complexData;
    private List<Integer> peakIndices = new ArrayList<>();
    private List<Integer> peakMagnitudes = new ArrayList<>();
    private int averageMagnitude;
    private double harmonicDistortion;

    public SpectrumData(double[] complexData) {
        this.complexData = complexData;
    }

    public double[] getComplexData() {
        return complexData;
    }

    /**
     * @return the number of complex values, which is the length of the FFT
     */
    public int getFftLength() {
        return complexData.length / 2;
    }

    /**
     * @return the length of the interleaved array
     */
    public int getSpectrumLength() {
        return complexData.length;
    }

    public List<Integer> getPeakIndices() {
        return peakIndices;
    }

    public List<Integer> getPeakMagnitudes() {
        return peakMagnitudes;
    }

    public void setAverageMagnitude(int averageMagnitude) {
        this.averageMagnitude = averageMagnitude;
    }

    public double getHarmonicDistortion() {
        return harmonicDistortion;
    }

    public void setHarmonicDistortion(double harmonicDistortion) {
        this.harmonicDistortion = harmonicDistortion;
    }
}
