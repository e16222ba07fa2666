package com.jaldatra.appsettings;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static final int default_clear_data_button=0x7f090024;
    }
    public static final class xml {
        private xml() {}
        public static final int preferences=0x7f0e0001;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f0b0027;
        public static final int defaultClearData=0x7f0b0054;
        public static final int defaultGuestId=0x7f0b0055;
        public static final int defaultNoId=0x7f0b0056;
        public static final int defaultSocialId=0x7f0b0057;
    }
}
