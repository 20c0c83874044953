/*
 * Immutable ad request settings: a slot id plus optional express width and height, built through
 * Builder, whose build copies the builder's current values into a new AdParams.
 */
package com.yd.saas.api;

public class AdParams {
    private final String placeId;
    private final int expressWidth;
    private final int expressHeight;

    private AdParams(Builder builder) {
        placeId = builder.placeId;
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public int getExpressHeight() {
        return expressHeight;
    }

    public static class Builder {
        private final String placeId;
        /**
         * Width and height stay 0 unless their setters are called.
         */
        private int expressWidth;
        private int expressHeight;

        public Builder(String placeId) {
            this.placeId = placeId;
        }

        public Builder setExpressWidth(int expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        public Builder setExpressHeight(int expressHeight) {
            this.expressHeight = expressHeight;
            return this;
        }

        /**
         * Later setter calls on the builder do not change an AdParams that was already built.
         */
        public AdParams build() {
            return new AdParams(this);
        }
    }
}
