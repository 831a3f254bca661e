package com.zallalor.cardvr.libRxPermissions;

public final class R {
    private R() {
    }
}
