package channel;

/**
 * The store channel and region that MarketLauncher detects from the build's channel name.
 * Region is "china", "oversea" or "other"; both stay null until a name is detected.
 */
public class ChannelInfo {
    public String channel;
    public String region;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
