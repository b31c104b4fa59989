// Stand-in for comScore's content metadata (com.comscore.streaming.ContentMetadata) and its builder;
// it keeps the values it is given so the streaming stand-in can log them.
package com.comscore.streaming;

import java.util.Map;
import java.util.TreeMap;

public class ContentMetadata {

    /**
     * Values are kept only for toString here; comScore's ContentMetadata turns them into labels
     * sent with streaming events.
     */
    private final Map<String, Object> values;

    private ContentMetadata(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "ContentMetadata" + values;
    }

    public static class Builder {

        private final Map<String, Object> values = new TreeMap<>();

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder uniqueId(String value) {
            return set("uniqueId", value);
        }

        public Builder publisherName(String value) {
            return set("publisherName", value);
        }

        public Builder stationTitle(String value) {
            return set("stationTitle", value);
        }

        public Builder dictionaryClassificationC3(String value) {
            return set("c3", value);
        }

        public Builder dictionaryClassificationC4(String value) {
            return set("c4", value);
        }

        public Builder dictionaryClassificationC6(String value) {
            return set("c6", value);
        }

        public Builder programTitle(String value) {
            return set("programTitle", value);
        }

        public Builder episodeTitle(String value) {
            return set("episodeTitle", value);
        }

        public Builder classifyAsCompleteEpisode(boolean value) {
            return set("completeEpisode", value);
        }

        public Builder length(long value) {
            return set("length", value);
        }

        public Builder mediaType(int value) {
            return set("mediaType", value);
        }

        public Builder customLabels(Map<String, String> labels) {
            return set("customLabels", new TreeMap<>(labels));
        }

        public ContentMetadata build() {
            return new ContentMetadata(new TreeMap<>(values));
        }
    }
}
