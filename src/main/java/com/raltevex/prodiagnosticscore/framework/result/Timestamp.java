package com.raltevex.prodiagnosticscore.framework.result;

/**
 * Uses two clocks. nanoTime values only give durations and are meaningful only as differences;
 * currentTimeMillis values give wall-clock dates.
 */
public class Timestamp {

    private long startTimestamp;
    private long startDate;
    private long endTimestamp;
    private long endDate;
    private long elapseTime;

    /**
     * Returns the initial timestamp, as taken from {@link System#nanoTime()}
     *
     * @return long with the initial timestamp
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * Sets the initial timestamp
     *
     * @param startTimestamp long with an initial timestamp (this value can be obtained calling {@link System#nanoTime()})
     */
    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setStartTimestamp() {
        startTimestamp = System.nanoTime();
        setStartDate();
    }

    /**
     * Returns the start date
     *
     * @return long with the start date
     */
    public long getStartDate() {
        return startDate;
    }

    /**
     * Sets the start date
     *
     * @param startDate long with the start date
     */
    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStartDate() {
        startDate = System.currentTimeMillis();
    }

    /**
     * Returns the final timestamp, as taken from {@link System#nanoTime()}
     *
     * @return long with the final timestamp
     */
    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * Sets the final timestamp
     *
     * @param endTimestamp long with a final timestamp (this value can be obtained calling {@link System#nanoTime()})
     */
    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setEndTimestamp() {
        // The end nanoTime must be set before setElapseTime, which subtracts the start from it.
        endTimestamp = System.nanoTime();
        setEndDate();
        setElapseTime();
    }

    /**
     * Returns the end date
     *
     * @return long with the end date
     */
    public long getEndDate() {
        return endDate;
    }

    /**
     * Sets the end date
     *
     * @param endDate long with the end date
     */
    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setEndDate() {
        endDate = System.currentTimeMillis();
    }

    /***
     * Returns the elapse time between the start timestamp and the end timestamp
     *
     * @return long with the elapse time between two timestamps
     */
    public long getElapseTime() {
        // In nanoseconds, and 0 until an end is recorded or a value is set directly.
        return elapseTime;
    }

    /**
     * Sets the elapse time of timeTamps
     *
     * @param elapseTime long with the elapse time
     */
    public void setElapseTime(long elapseTime) {
        this.elapseTime = elapseTime;
    }

    /**
     * Calculates the elapse time between endTimestamp and startTimestamp
     */
    public void setElapseTime() {
        // For example, a start of 1_000_000_000 and an end of 4_500_000_000 give 3_500_000_000 ns,
        // which is 3.5 s.
        this.elapseTime = endTimestamp - startTimestamp;
    }
}
