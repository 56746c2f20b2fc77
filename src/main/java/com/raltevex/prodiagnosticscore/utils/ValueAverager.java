/*
 * Keeps a moving average over the last windowSize floats. Each insert updates a running sum
 * instead of re-adding the list, and the average means something only once isAverageValid reports
 * a full window.
 */
package com.raltevex.prodiagnosticscore.utils;

import java.util.ArrayList;
import java.util.List;

public class ValueAverager {

    private float average;
    private int windowSize;
    private List<Float> values;
    private float sum;

    public ValueAverager(int windowSize){
        this.windowSize = windowSize;
        this.values = new ArrayList<>();
        this.sum = 0;
        this.average = 0;
    }

    public void insertValue(float value){

        if(this.values.size() < this.windowSize){
            this.values.add(value);
            this.sum += value;
            // The average stays 0 while filling; it is set once the window becomes full.
            this.average = this.values.size() < this.windowSize ? 0 : this.sum / ((float)this.windowSize);
        }
        else{
            this.values.add(value);
            this.sum += value;
            // Removing the oldest entry keeps the list at windowSize; e.g. window 3 holding 1,2,3,
            // then inserting 4, gives sum 9 and average 3.
            this.sum -= this.values.remove(0);
            this.average =  this.sum / ((float)this.windowSize);
        }
    }

    public boolean isAverageValid(){
        return this.values.size() >= this.windowSize;
    }

    public float getAverage(){
        return this.average;
    }

}
