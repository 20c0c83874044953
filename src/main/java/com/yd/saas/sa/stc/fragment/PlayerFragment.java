package com.yd.saas.sa.stc.fragment;

import android.app.Fragment;
import android.content.Intent;

import com.yd.saas.sa.stc.bridge.AdPlayerBridge;

/**
 * Headless fragment that starts the download landing page for express views and receives its
 * result (request code 2599).
 */
public class PlayerFragment extends Fragment {
    public AdPlayerBridge presenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2599 && presenter != null) {
            presenter.onLandingResult(resultCode, data);
        }
    }
}
