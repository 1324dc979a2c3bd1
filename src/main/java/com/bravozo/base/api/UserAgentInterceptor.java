/*
 * Builds one User-Agent string at construction and sets it on each request that passes through the
 * OkHttp chain.
 */
package com.bravozo.base.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends "<package>/<version> (Android <release>; <model>)" as the User-Agent of every request.
 */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(Context context) {
        String version = "";
        // If the package lookup fails the version stays empty, giving for example "pkg/ (Android
        // 14; X)".
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        userAgent = String.format("%s/%s (Android %s; %s)", context.getPackageName(), version,
                Build.VERSION.RELEASE, Build.MODEL);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
