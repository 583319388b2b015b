package com.galvano.plarform;

public final class R {
    private R() {
        // Prevent instantiation
    }

    public static final class bool {
        private bool() {
            // Prevent instantiation
        }

        public static final int CheckDeviceStatus = 0x7f050000;
    }

    public static final class drawable {
        private drawable() {
            // Prevent instantiation
        }

        public static final int ic_noti = 0x7f080147;
    }

    public static final class integer {
        private integer() {
            // Prevent instantiation
        }

        public static final int CheckDeviceOpenGLVersion = 0x7f0b0000;

        public static final int CheckDeviceRamSize = 0x7f0b0001;
    }

    public static final class raw {
        private raw() {
            // Prevent instantiation
        }

        public static final int defaultpush = 0x7f110003;
    }

    public static final class string {
        private string() {
            // Prevent instantiation
        }

        public static final int CheckDeviceDialogButtonText = 0x7f120000;

        public static final int CheckDeviceDialogMsg = 0x7f120001;

        public static final int CheckDeviceDialogTitle = 0x7f120002;

        public static final int OBBAlertDialogButtonText = 0x7f120009;

        public static final int OBBAlertDialogMsg = 0x7f12000a;

        public static final int OBBAlertDialogTitle = 0x7f12000b;

        public static final int app_id = 0x7f12005e;

        public static final int app_name = 0x7f12005f;

        public static final int facebook_app_id = 0x7f1200b7;

        public static final int google_play_service_app_id = 0x7f1200c1;

        public static final int push_name = 0x7f12010e;
    }

    public static final class xml {
        private xml() {
            // Prevent instantiation
        }

        public static final int network_security_config = 0x7f150007;

        public static final int provider_paths = 0x7f150008;
    }
}
