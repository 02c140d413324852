package app.applovin;

import com.applovin.mediation.MaxReward;

/**
 * Native AppLovin implementation of RewardInfo.
 * Wraps MaxReward.
 */
public class MaxRewardInfo implements ads.api.RewardInfo {
    private final MaxReward reward;

    /**
     * Wraps the MaxReward as given, without a null check.
     */
    public MaxRewardInfo(MaxReward reward) {
        this.reward = reward;
    }
}
