package io.agora.proxy.d2d;

import android.content.Context;

/**
 * Plain stand-in for the P2P tunnel SDK's client settings: the log level and log folder.
 */
public class ConfigInfo {

    final LogLevel minLogLevel;
    final String logDir;

    private ConfigInfo(Builder builder) {
        minLogLevel = builder.minLogLevel;
        logDir = builder.logDir;
    }

    public static class Builder {
        private LogLevel minLogLevel = LogLevel.LOG_NONE;
        private String logDir;

        public Builder(Context context) {
        }

        public Builder setMinLogLevel(LogLevel minLogLevel) {
            this.minLogLevel = minLogLevel;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public ConfigInfo build() {
            return new ConfigInfo(this);
        }
    }
}
