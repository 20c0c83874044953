/*
 * Adds up elapsed wall-clock milliseconds across timing spans in one shared instance.
 */
package com.yd.saas.sa.stc.download;

/**
 * 计时器
 */
public class TimeCounter {

    public long startTime;
    public long totalTime;

    public static TimeCounter instance;
    //单例模式
    public static TimeCounter getInstance() {
        if (instance == null) {
            instance = new TimeCounter();
        }
        return instance;
    }


    /**
     * Adds the time since startTime to totalTime and clears startTime. Returns -1 when startTime
     * is 0, so a second stop in a row adds nothing.
     */
    public long stop() {
        long stopTime = System.currentTimeMillis();
        if (startTime != 0) {
            totalTime += (stopTime - startTime);
            startTime = 0;
            return totalTime;
        }
        return -1; // 表示计时器未启动
    }

    public void reset() {
        startTime = 0;
        totalTime = 0;
    }
}
