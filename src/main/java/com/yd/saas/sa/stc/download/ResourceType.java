/*
 * Four named resource kinds; the enum holds no data of its own.
 */
package com.yd.saas.sa.stc.download;

public enum ResourceType {
    IMAGE, VIDEO, ICON, RED_PACKET
}
