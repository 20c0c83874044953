package com.yd.mediatom;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int dailog_splash = 2131558432;

        private layout() {
        }
    }

    public static final class id_2 {
        public static int ad_container = 2131361862;
        public static int app_info_container = 2131361880;
        public static int app_logo = 2131361881;

        private id_2() {
        }
    }
}
