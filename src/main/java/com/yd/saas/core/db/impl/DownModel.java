package com.yd.saas.core.db.impl;

/**
 * One download record. state: -1 new, 0 started, 1 incomplete, 2 done.
 */
public class DownModel {
    private int id;
    private String path;
    private String url;
    private long downSize;
    private long totalSize;
    private int state = -1;
    private int percent;

    /** A new record, with no id of its own yet, is keyed by its URL, so each download keeps one row. */
    public int getId() {
        return id == 0 && url != null ? url.hashCode() & 0x7fffffff : id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
