package io.dcloud.uniplugin.bluetooth;

public final class R {

    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7F140003;
    }
}
