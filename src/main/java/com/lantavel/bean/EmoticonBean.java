package com.lantavel.bean;

/**
 * One emoticon: iconUri is a web address or a drawable://name of the app's own images, and gif
 * tells whether it is animated.
 */
public class EmoticonBean {

    private String iconUri;
    private boolean gif;

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
