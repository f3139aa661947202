/*
 * Stand-in for the AppLog analytics SDK's InitConfig; the stand-in reports nothing, so it keeps
 * no settings.
 */
package com.bytedance.applog;

public class InitConfig {
    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
