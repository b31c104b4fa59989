// Stand-in for the comScore publisher configuration (com.comscore.PublisherConfiguration) and its builder.
package com.comscore;

import android.util.Log;

public class PublisherConfiguration {

    private final String publisherId;

    private PublisherConfiguration(String publisherId) {
        this.publisherId = publisherId;
    }

    @Override
    public String toString() {
        return "PublisherConfiguration{publisherId=" + publisherId + "}";
    }

    public static class Builder {

        private String publisherId;

        public Builder publisherId(String publisherId) {
            Log.d("comscore.Publisher", "publisherId " + publisherId);
            this.publisherId = publisherId;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId);
        }
    }
}
