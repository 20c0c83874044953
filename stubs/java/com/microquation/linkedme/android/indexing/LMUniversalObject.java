// Stand-in for LinkedME's content object (an outside SDK): makes a short link from the link's
// properties and answers through the callback on the main thread, as the service would after its
// round trip. Without privacy consent (or before init) the link is refused.
package com.microquation.linkedme.android.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.log.LMErrorCode;
import com.microquation.linkedme.android.util.LinkProperties;

public class LMUniversalObject {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void generateShortUrl(Context context, LinkProperties properties, LMLinkCreateListener listener) {
        LinkedME linkedME = LinkedME.getInstance();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (linkedME == null || !linkedME.getPrivacyStatus()) {
                listener.onLinkCreate(null, new LMErrorCode(LMErrorCode.ERR_NO_PRIVACY, "privacy consent not given"));
            } else {
                listener.onLinkCreate(linkedME.keepLink(properties), null);
            }
        });
    }
}
