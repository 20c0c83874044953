/*
 * A rewarded video ad shown with showAd on an Activity. Its listener hears show, click, close and
 * skip, video completion and error, and onRewardArrived with whether the reward is valid.
 */
package com.yd.saas.open.api.reward;

import android.app.Activity;

public interface StarsRewardVideoAd {

    void showAd(Activity activity);

    void setRewardAdListener(RewardAdListener listener);

    void bidingWin(String price);

    void bidingLoss(String reason, String price);

    int getECPM();

    boolean isValid();

    void destroy();

    interface RewardAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onAdSkip();

        void onRewardArrived(boolean isRewardValid);

        void onVideoComplete();

        void onVideoError();
    }
}
