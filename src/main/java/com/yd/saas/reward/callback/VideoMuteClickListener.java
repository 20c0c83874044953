/*
 * Toggles sound from the mute button. It flips the button's selected state first, so its look
 * changes even when the activity has no video view to mute.
 */
package com.yd.saas.reward.callback;

import android.view.View;
import android.widget.ImageView;

import com.yd.saas.open.widget.ad.reward.RewardActivity;

public class VideoMuteClickListener implements View.OnClickListener {
    private final RewardActivity activity;
    private final ImageView muteButton;

    public VideoMuteClickListener(RewardActivity activity, ImageView muteButton) {
        this.activity = activity;
        this.muteButton = muteButton;
    }

    @Override
    public void onClick(View view) {
        muteButton.setSelected(!muteButton.isSelected());
        if (activity.videoView != null) {
            activity.videoView.toggleMute();
        }
    }
}
