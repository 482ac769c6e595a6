/*
 * Tracks completed steps against a total and reports a whole-number percentage that stays below
 * 100 and never drops between calls to getPercent.
 */
package com.calroto.sdk.internal.syncrecon;

public class SyncReconProgress {

    private int totalSteps;
    private int completedSteps;
    private boolean totalSet;
    private int lastPercent;

    public SyncReconProgress() {
        totalSteps = 0;
        completedSteps = 0;
        totalSet = false;
        lastPercent = 0;
    }

    public boolean isTotalSet() {
        return totalSet;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
        totalSet = true;
    }

    public void addProgress(int progress) {
        completedSteps += progress;
    }

    public int getPercent() {
        int percent;
        if (totalSteps > 0) {
            // Integer division truncates before rounding, so 2 of 3 steps gives 66.
            percent = Math.round(completedSteps * 100 / totalSteps);
        } else {
            percent = 100;
        }
        // With no total set, or once completed steps reach the total, the result holds at 99.
        if (percent >= 100) {
            percent = 99;
        }
        // Keeps results monotonic even if a later setTotalSteps call raises the total.
        if (percent < lastPercent) {
            percent = lastPercent;
        } else {
            lastPercent = percent;
        }
        return percent;
    }
}
