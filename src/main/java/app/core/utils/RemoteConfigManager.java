/*
 * Keeps one shared holder, created lazily. Its remote config stays null until setRemoteConfig is
 * called, so callers of getRemoteConfig must either set it first or handle null.
 */
package app.core.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Keeps the remote config instance for the life of the process.
 */
public class RemoteConfigManager {
    public static RemoteConfigManager instance;
    public FirebaseRemoteConfig remoteConfig;

    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }
}
