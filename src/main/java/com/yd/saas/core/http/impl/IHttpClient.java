package com.yd.saas.core.http.impl;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.ConfigBean;

import java.util.List;

import org.json.JSONObject;

/**
 * An HTTP client whose requests run in the background and answer through a response handler.
 */
public interface IHttpClient {

    void addHeader(String name, String value);

    void addConfigHeader();

    void addBidHeader();

    /**
     * The bid request of a slot: null when the slot id is not in slotConfigs; otherwise its
     * config is added to out.
     */
    JSONObject builderBidRequest(AdSlot adSlot, List<ConfigBean.SlotConfigBean> slotConfigs, List<ConfigBean.SlotConfigBean> out);

    void get(String url, ResponseHandler handler);

    void post(String url, String body, ResponseHandler handler);

    void post(String url, String body, boolean json, ResponseHandler handler);
}
