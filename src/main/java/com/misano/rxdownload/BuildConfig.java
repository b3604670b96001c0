package com.misano.rxdownload;

public final class BuildConfig {
}
