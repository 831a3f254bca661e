package com.zallalor.cardvr.libdvrapi;

public final class R {
    private R() {
    }
}
