/*
 * Gathers per-source eCPM broadcasts that carry one bidding id and passes them, with the last
 * error code and message, to a ResultReceiver. onReceive counts matching broadcasts and calls
 * deliver once targetCount is reached. The timeout task calls the same deliver, so a partial map
 * can go out if that task is run. deliver sends the bundle, unregisters this receiver from the
 * LocalBroadcastManager and removes any pending timeout task.
 */
package com.yd.saas.sa.bidding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yd.saas.core.StarsCoreSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the eCPM results broadcast for one bidding id and hands them to the callback
 * once the expected number of results has arrived.
 */
public class BiddingResultReceiver extends BroadcastReceiver {
    public final String bidingId;
    public final int targetCount;
    public int receivedCount = 0;
    public final Map<String, Integer> ecpmByTag;
    public final ResultReceiver callback;
    public final Handler handler;
    public final Runnable timeoutTask;

    public String errCode;
    public String errMsg;

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one, or Android throws a RuntimeException.
     */
    public BiddingResultReceiver(String bidingId, int targetCount, ResultReceiver callback) {
        this.bidingId = bidingId;
        this.targetCount = targetCount;
        this.callback = callback;
        this.ecpmByTag = new HashMap<>();
        this.handler = new Handler();
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String rcvId = intent.getStringExtra("bidingId");
        // Broadcasts for other bidding ids are ignored and are not counted. Each matching
        // broadcast is counted, even when its tag repeats. A repeated tag overwrites the earlier
        // eCPM, and a missing eCPM extra is stored as 0. The error fields keep only the latest
        // broadcast's values. Example: with targetCount 3, the third matching broadcast triggers
        // delivery. With targetCount 0 or less, the first one does.
        if (TextUtils.equals(bidingId, rcvId)) {
            receivedCount++;
            String tag = intent.getStringExtra("tag");
            int eCPM = intent.getIntExtra("eCPM", 0);
            errCode = intent.getStringExtra("errCode");
            errMsg = intent.getStringExtra("errMsg");
            ecpmByTag.put(tag, eCPM);
            if (receivedCount >= targetCount) {
                deliver();
            }
        }
    }

    /**
     * Sends result code 0 with the tag-to-eCPM map under "map" and the error fields and bidding id
     * under their own keys. An IllegalArgumentException from unregistering is swallowed.
     */
    public final void deliver() {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("map", new PriceMapParcelable(ecpmByTag));
            bundle.putString("errCode",errCode);
            bundle.putString("errMsg",errMsg);
            bundle.putString("bidingId",bidingId);
            callback.send(0, bundle);
        }
        try {
            LocalBroadcastManager.getInstance(StarsCoreSdk.getInstance().getContext()).unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {}
        handler.removeCallbacks(timeoutTask);
    }
}
