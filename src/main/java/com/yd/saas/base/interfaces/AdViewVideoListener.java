/*
 * Video ad callbacks: prepared, show, close, completion, reward with an amount, skip, failure and
 * click with its URL.
 */
package com.yd.saas.base.interfaces;

import com.yd.saas.config.exception.YdError;

public interface AdViewVideoListener {
    void onVideoPrepared();

    void onAdShow();

    void onAdClose();

    void onVideoCompleted();

    void onVideoReward(double amount);

    void onSkipVideo();

    void onAdFailed(YdError error);

    void onAdClick(String url);
}
