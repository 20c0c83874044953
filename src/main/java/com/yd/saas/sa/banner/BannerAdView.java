/*
 * Callbacks a banner exposes beyond BaseEvent: storing views by position id, its container,
 * dislikes and position.
 */
package com.yd.saas.sa.banner;

import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;

public interface BannerAdView extends BaseEvent {

  //该banner标记了，但没添加进去的view
  void putView(String posId, View view);

  //banner的容器
  ViewGroup getContainer();

  //某个广告被关闭
  void onAdDislike(AdItem item);

  int getPosition();
}
