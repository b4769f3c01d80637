package com.android.bluetooth;

public final class R {
    public static final class raw {
        public static int audio = 0x7f100000;

        private raw() {
        }
    }

    private R() {
    }
}
