/* Stand-in for MobTech ShareSDK/MobSDK, which no registry serves: no share client is available here, so sharing reports an error to the listener. */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private String text;
        private String title;
        private String imageUrl;
        private String url;
        private Bitmap imageData;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** No share client can be reached in this build. */
    public boolean isClientValid() {
        // The real ShareSDK answers whether the platform's client app is installed.
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Never sends the params. It only reports onError, and does nothing without a listener, where
     * the real SDK shares through the client.
     */
    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client is not available"));
        }
    }
}
