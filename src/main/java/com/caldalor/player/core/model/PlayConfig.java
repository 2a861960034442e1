package com.caldalor.player.core.model;

import com.caldalor.player.core.SWPlayProperty;

/**
 * What one play start needs, and how a failed session is retried: at most 5 times, the first at
 * once and the later ones after 3000 ms. Built with {@link PlayConfigBuilder}.
 */
public final class PlayConfig {
    private static final int MAX_RETRY_COUNT = 5;
    private static final long RETRY_DELAY_MS = 3000;

    private final String url;
    private final String key;
    private final String extra;
    private final SWPlayProperty property;

    private PlayConfig(PlayConfigBuilder builder) {
        url = builder.url;
        key = builder.key;
        extra = builder.extra;
        property = builder.property;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getExtra() {
        return extra;
    }

    public SWPlayProperty getProperty() {
        return property;
    }

    public int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    /**
     * @param retryCount the retry about to run, from 1
     * @return 0 for the first retry, 3000 ms for the later ones
     */
    public long getRetryDelay(int retryCount) {
        return retryCount <= 1 ? 0 : RETRY_DELAY_MS;
    }

    @Override
    public String toString() {
        return "PlayConfig{url=" + url + ", extra=" + extra + ", property=" + property + "}";
    }

    public static final class PlayConfigBuilder {
        private String url;
        private String key;
        private String extra;
        private SWPlayProperty property;

        public PlayConfigBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public PlayConfigBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public PlayConfigBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public PlayConfigBuilder setProperty(SWPlayProperty property) {
            this.property = property;
            return this;
        }

        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
