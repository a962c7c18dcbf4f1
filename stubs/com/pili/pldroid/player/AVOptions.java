/*
 * Stand-in for the PLDroid player SDK's com.pili.pldroid.player.AVOptions (a native library that
 * can't be had here): a plain map of named integer options, read by the PLMediaPlayer stand-in.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    // 1 -> hardware decoding, 0 -> software decoding
    public static final String KEY_MEDIACODEC = "mediacodec";
    // non-zero -> the player starts by itself once prepared
    public static final String KEY_START_ON_PREPARED = "start-on-prepared";
    public static final int MEDIA_CODEC_SW_DECODE = 0;

    private final Map<String, Integer> mOptions = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }

    int getInteger(String key, int defaultValue) {
        Integer value = mOptions.get(key);
        return value == null ? defaultValue : value;
    }
}
