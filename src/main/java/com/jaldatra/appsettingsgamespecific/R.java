package com.jaldatra.appsettingsgamespecific;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static final int cdbutton=0x7f09001e;
    }
    public static final class xml {
        private xml() {}
        public static final int appsettings=0x7f0e0000;
    }
    public static final class string {
        private string() {}
        public static final int clearData=0x7f0b0028;
        public static final int guestId=0x7f0b0060;
        public static final int noId=0x7f0b0061;
        public static final int socialId=0x7f0b0064;
    }
}
