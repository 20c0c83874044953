/*
 * Implementations come from DataHelperFactory, which calls init only once the SDK has a context
 * and calls close before it replaces a store, so callers use the returned store without opening or
 * closing it themselves.
 */
package com.yd.saas.core.db.impl;

import com.yd.saas.core.bean.BidBean;

import java.util.List;

/**
 * The SDK's local store: cached bids by ad type, event and track retry rows, download records.
 */
public interface IDataHelper {
    void init();

    void close();

    void updateAdById(String id);

    void updateAdById(String id, int bid);

    void updateAdErrorCountById(String id);

    void updateAdBid();

    void deleteAdById(String id);

    void deleteAdCacheIfNotToday();

    BidBean cacheAD(String bidRes, int type);

    BidBean getCacheAD(int type);

    void cacheEvent(String d, String e, String u);

    void delectEvent(String u);

    List<EventModel> selectAllEvent();

    void cacheTrack(String u, String t);

    void delectTrack(String u, String t);

    List<String> selectAllTrack(String t);

    void write(DownModel downModel);

    DownModel selectUrl(String url);

    List<DownModel> selectAll();

    void delete(String path);
}
