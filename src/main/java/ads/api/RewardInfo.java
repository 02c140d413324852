package ads.api;

/**
 * The reward a rewarded ad grants.
 */
public interface RewardInfo {
}
