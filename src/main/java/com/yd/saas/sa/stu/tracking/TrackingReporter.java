/*
 * Sends tracking events to a fixed HTTPS endpoint, either as GET requests with ctype and
 * URL-encoded JSON cdata in the query, or as POSTed JSON bodies. Each event is first stored in the
 * DataHelperFactory track cache under type "g" or "p". A success removes the entry, and a failure
 * caches it again. GET requests start on a shared single-thread executor, while POSTs go straight
 * to the async client from the calling thread.
 */
package com.yd.saas.sa.stu.tracking;

import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.http.impl.IHttpClient;
import com.yd.saas.core.http.impl.TextResponseHandler;
import com.yd.saas.core.logging.Timber;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TrackingReporter {
    
    /**
     * Holder class: class initialization creates the one instance on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final TrackingReporter instance = new TrackingReporter();
    }

    public static TrackingReporter getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * Runs one task at a time, so TrackUrlTask requests are started in the order they are
     * submitted.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();
    
    public static class TrackUrlTask implements Runnable {
        public final String url;
        
        public TrackUrlTask(String url) {
            this.url = url;
        }
        
        @Override
        public void run() {
            IHttpClient httpClient = HttpClientFactory.getAsyncClient();
            httpClient.get(url, new TextResponseHandler() {
                
                @Override
                public void onFailure(Throwable error) {
                    // The full report URL is the cache key, so failure caches it again and success
                    // deletes exactly that entry.
                    DataHelperFactory.getInstance().cacheTrack(TrackUrlTask.this.url, "g");
                    Timber.hiddenInPrint().w(error, "【打点】:失败");
                }
                
                @Override
                public void onSuccess(String response) {
                    Timber.hiddenInPrint().d("【打点】:成功");
                    DataHelperFactory.getInstance().delectTrack(TrackUrlTask.this.url,"g");
                    
                }
            });
        }
    }
    
    /**
     * Example: ctype "click" with cdata {a=1} gives the query ctype=click&cdata=%7B%22a%22%3A1%7D.
     * Only cdata is URL-encoded, and ctype is appended unchanged.
     */
    public void trackGet(String ctype, HashMap<String, Object> cdata) {
        StringBuilder query = new StringBuilder();
        try {
            query.append("ctype")
                    .append("=")
                    .append(ctype)
                    .append("&")
                    .append("cdata")
                    .append("=");
            
            JSONObject cdataObject = null;
            // If cdata is null, entrySet throws and the exception is caught, leaving an empty
            // object, so "{}" is sent.
            try {
                cdataObject = new JSONObject();
                for (Map.Entry<String, Object> item : cdata.entrySet()) {
                    cdataObject.put(item.getKey(), item.getValue());
                }
            } catch (Exception ignore) {
            }
            query.append(URLEncoder.encode(cdataObject.toString(), "UTF-8"));
            URL url = new URL("https", "tracker.example", "/tracking/cus?");
            // The path ends in "?", so appending the query gives a well-formed URL.
            String reportUrl = url.toString() + query;
            //加入缓存
            DataHelperFactory.getInstance().cacheTrack(reportUrl,"g");
            executor.submit(new TrackUrlTask(reportUrl));
        } catch (Throwable e) {
            Timber.w(e);
        }
    }
    
    /**
     * The JSON string is the cache key, and the same string is sent as the POST body.
     */
    public void trackPost(JSONObject json) {
        try {
            //加入缓存
            DataHelperFactory.getInstance().cacheTrack(json.toString(),"p");
            URL url = new URL("https", "tracker.example", "/tracking/channel/event");
            IHttpClient httpClient = HttpClientFactory.getAsyncClient();
            httpClient.addBidHeader();
            httpClient.post(url.toString(), json.toString(), true, new TextResponseHandler() {
                @Override
                public void onFailure(Throwable error) {
                    // A failure caches the body again under "p", and a success deletes that entry.
                    DataHelperFactory.getInstance().cacheTrack(json.toString(),"p");
                    Timber.hiddenInPrint().w(error, "【打---点】---失败");
                }
                
                @Override
                public void onSuccess(String response) {
                    //删除缓存
                    DataHelperFactory.getInstance().delectTrack(json.toString(),"p");
                    Timber.hiddenInPrint().d("【打---点】---成功" + response);
                    
                }
            });
        } catch (Throwable e) {
            Timber.w(e);
        }
    }
    
}
