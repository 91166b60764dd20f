/*
 * Stand-in for a ShareSDK platform: it takes the share content, keeps it as what it last shared and
 * answers through the listener (an error when there is nothing to share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShared;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public ShareParams getLastShared() {
        return lastShared;
    }

    /**
     * This answers at once on the calling thread and reaches no platform; the real ShareSDK hands
     * the content to the platform's app or service and reports back later.
     */
    public void share(ShareParams sp) {
        if (isEmpty(sp.getTitle()) && isEmpty(sp.getText())) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            }
            return;
        }
        lastShared = sp;
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("url", sp.getUrl());
            listener.onComplete(this, ACTION_SHARE, res);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The content handed to a platform. */
    public static class ShareParams {
        private String title, text, imageUrl, url;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
