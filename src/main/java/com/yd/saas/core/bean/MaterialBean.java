/*
 * Carries the parts of a bid's ad that a self-rendered native ad needs: app details, creative and
 * the further target object, each stored by reference through its setter and null until set.
 */
package com.yd.saas.core.bean;

/**
 * The material of a native ad that the host renders itself.
 */
public class MaterialBean {
    private BidBean.AdsBean.AdAppBean adApp;
    private BidBean.AdsBean.CreativeBean creative;
    private BidBean.AdsBean.WxInfoBean wxInfo;

    public BidBean.AdsBean.AdAppBean getAdApp() {
        return adApp;
    }

    public void setAdApp(BidBean.AdsBean.AdAppBean adApp) {
        this.adApp = adApp;
    }

    public BidBean.AdsBean.CreativeBean getCreative() {
        return creative;
    }

    public void setCreative(BidBean.AdsBean.CreativeBean creative) {
        this.creative = creative;
    }

    public void setWxInfo(BidBean.AdsBean.WxInfoBean wxInfo) {
        this.wxInfo = wxInfo;
    }
}
