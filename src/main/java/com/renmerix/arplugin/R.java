package com.renmerix.arplugin;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int GRAY = 0x7f050000;
        public static int black = 0x7f050022;
        public static int purple_200 = 0x7f0500eb;
        public static int purple_500 = 0x7f0500ec;
        public static int purple_700 = 0x7f0500ed;
        public static int teal_200 = 0x7f0500fb;
        public static int teal_700 = 0x7f0500fc;
        public static int transparent = 0x7f050102;
        public static int white = 0x7f05011c;
    }
    public static final class id {
        private id() {}
        public static int fragment_container = 0x7f0800b5;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }
    public static final class style {
        private style() {}
        public static int NormalTheme = 0x7f1100f3;
    }
}
