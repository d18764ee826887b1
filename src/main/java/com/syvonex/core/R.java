package com.syvonex.core;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755035;
        public static final int syvonex_sdk_project_id_dev = 2131755346;
        public static final int syvonex_sdk_project_id_prod = 2131755347;
        public static final int syvonex_sdk_project_id_stage = 2131755348;
    }
}
