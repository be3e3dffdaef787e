/*
 * Holds one distance's threshold and VO2 target times in seconds, both worked out once in the
 * constructor from a test velocity.
 */
package com.zenranix.yescoach;

import junit.framework.Assert;

/**
 * This keeps track of target time pairs (threshold & VO2Max) for a distance.
 */
public class TargetTime {

    private Integer distance;
    private Float thresholdNumSecs;
    private Float vo2NumSecs;


    public TargetTime(Integer thresholdDistance, Float testVelocity) {

        this.distance = thresholdDistance;

        // Work out target times
        Float thresholdPercent = ThresholdLookupTable.thresholdForDistance(thresholdDistance);
        // Speed is scaled by the distance's percentage. For example, 100 m at 1.5 with 107.8 %
        // gives 1.617, so 100 / 1.617 ≈ 61.84 s, and the VO2 time is 61.84 − 4 = 57.84 s.
        this.thresholdNumSecs = thresholdDistance / (testVelocity / 100f * thresholdPercent);
        this.vo2NumSecs = thresholdNumSecs - ThresholdLookupTable.vo2MaxOffsetForDistance(thresholdDistance);
    }


    public Integer getDistance() {
        return distance;
    }

    public Float getThresholdNumSecs() {
        Assert.assertNotNull(this.distance);
        return thresholdNumSecs;
    }

    public Float getVo2NumSecs() {
        Assert.assertNotNull(this.distance);
        return vo2NumSecs;
    }
}
