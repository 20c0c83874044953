package com.yd.saas.core.db.impl;

/**
 * One row of the event retry table: d, e and u as stored, c the retry count.
 */
public class EventModel {
    private String d;
    private String e;
    private String u;
    private int c;

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public void setC(int c) {
        this.c = c;
    }
}
