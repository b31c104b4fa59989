// Stand-in for the comScore analytics SDK entry point (com.comscore.Analytics): logs what it is given.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final String TAG = "comscore.Analytics";

    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
        Log.d(TAG, "start " + context);
    }

    /**
     * The global configuration that the caller fills before start.
     */
    public static class Configuration {

        public void addClient(PublisherConfiguration client) {
            Log.d(TAG, "addClient " + client);
        }

        public void setApplicationName(String name) {
            Log.d(TAG, "setApplicationName " + name);
        }

        public void setUsagePropertiesAutoUpdateMode(int mode) {
            Log.d(TAG, "setUsagePropertiesAutoUpdateMode " + mode);
        }
    }
}
