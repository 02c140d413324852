// Stand-in for the ThinkingData SDK's instance type (thinkingdata-android, which no registry serves).
package cn.thinkingdata.analytics;

public class ThinkingAnalyticsSDK {
    private final TDConfig config;

    ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public TDConfig getConfig() {
        return config;
    }
}
