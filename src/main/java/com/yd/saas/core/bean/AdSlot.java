package com.yd.saas.core.bean;

/**
 * One ad request: the slot, and the media id and request uuid that loading fills in.
 */
public class AdSlot {
    private final long slotId;
    private long mid;
    private String uuid;

    private AdSlot(Builder builder) {
        this.slotId = builder.slotId;
    }

    public long getSlotId() {
        return slotId;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static class Builder {
        private long slotId;

        public Builder slotId(long slotId) {
            this.slotId = slotId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
