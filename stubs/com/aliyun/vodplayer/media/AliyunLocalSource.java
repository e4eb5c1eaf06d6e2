package com.aliyun.vodplayer.media;

/** Stand-in for the player SDK's play source: a URL or file path and a title. */
public class AliyunLocalSource {
    private final String source;
    private final String title;

    private AliyunLocalSource(String source, String title) {
        this.source = source;
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public static class AliyunLocalSourceBuilder {
        private String source;
        private String title;
        private String coverPath;

        public void setSource(String source) {
            this.source = source;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        /**
         * Drops coverPath, unlike the real builder, which carries it into the source.
         */
        public AliyunLocalSource build() {
            return new AliyunLocalSource(source, title);
        }
    }
}
