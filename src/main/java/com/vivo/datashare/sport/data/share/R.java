package com.vivo.datashare.sport.data.share;

public final class  R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131492903;

        private string() {}
    }
}
