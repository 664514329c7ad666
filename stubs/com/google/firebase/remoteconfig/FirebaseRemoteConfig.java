/*
 * Stand-in for Firebase Remote Config, which no registry serves. Its values come from this
 * machine's system properties named "remoteconfig.<key>", e.g. -Dremoteconfig.server_url=http://127.0.0.1:8080.
 * fetch reads them off the main thread and fails when none is set; what it fetched is returned
 * by getString only after activateFetched.
 */
package com.google.firebase.remoteconfig;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseRemoteConfig {

    private static final String PREFIX = "remoteconfig.";
    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * cacheExpirationSeconds is ignored, so every fetch reads the properties again; the real
     * client reuses a fetch younger than that age.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                Map<String, String> values = new HashMap<>();
                for (String name : System.getProperties().stringPropertyNames()) {
                    if (name.startsWith(PREFIX)) values.put(name.substring(PREFIX.length()), System.getProperty(name));
                }
                if (values.isEmpty()) throw new IOException("No remote config is set on this machine.");
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                return null;
            }
        });
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    /**
     * Returns "" for a key that the active config lacks.
     */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
