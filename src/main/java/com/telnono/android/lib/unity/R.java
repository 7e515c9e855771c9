package com.telnono.android.lib.unity;

/**
 * R file.
 */
public final class R {

    private R() {
    }

    /**
     * string identifiers.
     */
    public static final class string {

        private string() {
        }


        public static final int facebook_app_id = 0x7f1200ab;
    }

    /**
     * xml identifiers.
     */
    public static final class xml {

        private xml() {
        }


        public static final int network_security_config = 0x7f150002;
    }
}
