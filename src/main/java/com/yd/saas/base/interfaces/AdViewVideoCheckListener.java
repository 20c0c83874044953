package com.yd.saas.base.interfaces;

public interface AdViewVideoCheckListener {
    /** The reward to check, with the custom data that the request carried. */
    void onVideoCheckReward(String customData);
}
