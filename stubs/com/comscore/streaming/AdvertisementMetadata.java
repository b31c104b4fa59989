// Stand-in for comScore's ad metadata (com.comscore.streaming.AdvertisementMetadata) and its builder;
// it keeps the values it is given so the streaming stand-in can log them.
package com.comscore.streaming;

public class AdvertisementMetadata {

    private final int mediaType;
    private final ContentMetadata relatedContent;

    private AdvertisementMetadata(int mediaType, ContentMetadata relatedContent) {
        this.mediaType = mediaType;
        this.relatedContent = relatedContent;
    }

    @Override
    public String toString() {
        return "AdvertisementMetadata{mediaType=" + mediaType + ", relatedContent=" + relatedContent + "}";
    }

    public static class Builder {

        private int mediaType;
        private ContentMetadata relatedContent;

        public Builder mediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder relatedContentMetadata(ContentMetadata metadata) {
            this.relatedContent = metadata;
            return this;
        }

        public AdvertisementMetadata build() {
            return new AdvertisementMetadata(mediaType, relatedContent);
        }
    }
}
