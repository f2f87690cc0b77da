package com.lanmeria.components.versionchecker;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f060086;
        public static final int colorPrimary = 0x7f06008d;
        public static final int colorPrimaryDark = 0x7f060090;

        private color() {
        }
    }

    public static final class string {

        public static final int app_name = 0x7f110038;
        public static final int btn_cancel = 0x7f110056;
        public static final int btn_ok = 0x7f11005a;
        public static final int dialog_message = 0x7f11010d;
        public static final int dialog_title = 0x7f11010e;
        public static final int server_url = 0x7f1102c4;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f12000a;

        private style() {
        }
    }


}
