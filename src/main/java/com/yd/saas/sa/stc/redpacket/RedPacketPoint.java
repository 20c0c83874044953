package com.yd.saas.sa.stc.redpacket;

/**
 * One falling red packet of the rain: its top-left position, size and fall speed in px per frame.
 */
public class RedPacketPoint {
    public float x, y;
    public final float width, height, speed;

    public RedPacketPoint(float x, float y, float width, float height, float speed) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.speed = speed;
    }

    public boolean contains(float px, float py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
