package com.syvonex.tagging;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755035;
        public static final int error_message_error_occurs = 2131755098;
        public static final int error_message_tagging_service_destroyed = 2131755099;
        public static final int syvonex_sdk_project_id_dev = 2131755346;
        public static final int syvonex_sdk_project_id_prod = 2131755347;
        public static final int syvonex_sdk_project_id_stage = 2131755348;

        private string() {
        }
    }

}
