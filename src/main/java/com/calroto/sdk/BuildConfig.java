package com.calroto.sdk;

public final class BuildConfig {
}
