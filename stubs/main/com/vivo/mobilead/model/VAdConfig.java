// Stand-in for the vivo ad SDK's init config (com.vivo.mobilead, not published on Maven): media id, debug flag, privacy controller.
package com.vivo.mobilead.model;

public class VAdConfig {

    private final String mediaId;

    private VAdConfig(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public static class Builder {
        private String mediaId;
        private boolean debug;
        private VCustomController controller;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCustomController(VCustomController controller) {
            this.controller = controller;
            return this;
        }

        public VAdConfig build() {
            return new VAdConfig(mediaId);
        }
    }
}
