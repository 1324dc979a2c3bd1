/*
 * Builds Retrofit service implementations on OkHttp clients that add Accept, Version, language and
 * Authorization headers, apply cache rules declared on each service type, and retry 401 responses
 * after refreshing a token. It also runs the token lifecycle: password login, guest
 * client-credential tokens, refresh, and persistence through SharedPreferencesAdapter. The user
 * token is kept in a field after its first load and mirrored to user preferences, while guest
 * tokens and the device id are read from API preferences on every call. The token endpoint gets
 * its own client without an authenticator or cache, so a failing refresh call is not itself
 * retried through the 401 path. context, baseURL, clientId and clientSecret are read but not
 * assigned here, so they must be populated before any service is built.
 */
package com.bravozo.base.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.controllers.AccessTokenController;
import com.bravozo.base.api.controllers.PushToken;
import com.bravozo.base.api.models.AccessToken;
import com.bravozo.base.api.models.DevicePushToken;
import com.bravozo.base.utils.SharedPreferencesAdapter;
import com.bravozo.base.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TTPAPI {

    /**
     * The user token and the guest token are saved under separate keys and in separate preference
     * stores, user and API preferences respectively.
     */
    protected static final String ACCESS_TOKEN_SHARED_PREFERENCES_KEY = "ACCESS_TOKEN_SHARED_PREFERENCES_KEY";
    protected static final String GUEST_ACCESS_TOKEN_SHARED_PREFERENCES_KEY = "GUEST_ACCESS_TOKEN_SHARED_PREFERENCES_KEY";
    public static final String API_VERSION = "1";
    /**
     * Grant types sent to the token endpoint; each is also stamped on the stored token so
     * refreshAccessToken can tell guest tokens from user tokens.
     */
    public static final String API_GRANT_TYPE = "password";
    public static final String GUEST_API_GRANT_TYPE = "client_credentials";
    public static final String API_REFRESH_GRANT_TYPE = "refresh_token";
    /**
     * Durations counted in seconds, the unit max-age and max-stale take; for example DAYS = 1 * 60
     * * 60 * 24 = 86400.
     */
    public static final int SECONDS = 1;
    public static final int MINUTES = SECONDS * 60;
    public static final int HOURS = MINUTES * 60;
    public static final int DAYS = HOURS * 24;

    // after how many tries should we stop making the attempt?
    public static final int MAX_RETRY_COUNT = 3;
    // OkHttp allows one Cache per directory at a time, so services with the same folder share it.
    private static final ConcurrentHashMap<File, Cache> caches = new ConcurrentHashMap<>();
    /**
     * Lazily loaded copy of the persisted user token; while it is null, getAccessToken reads
     * preferences again, so null means either not yet loaded or logged out.
     */
    private AccessToken accessToken;
    protected Context context;
    protected String baseURL;
    /**
     * Left empty, this keeps the guest-token fallback in getAuthorizationHeader switched off.
     */
    protected String appName="";
    protected String clientId;
    protected String clientSecret;
    protected Class apiInterface;

    // The platform's default trust managers, used to validate certificate chains
    final TrustManager[] trustManagers = defaultTrustManagers();

    /**
     * Passing a null KeyStore makes the factory use the system's installed certificates. A
     * security exception is rethrown unchecked, and because the field initializer calls this, it
     * surfaces while a TTPAPI is being constructed.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * <p>
     * <p>
     * Using the provided arguments create an Interceptor to inject into the OkHttpClient stack
     */
    protected Interceptor buildCustomInterceptor(
        final int cacheMaxAge,
        final int cacheMaxStale,
        final boolean forceNetwork,
        final ProgressListener progressListener) {
        // A null token makes the interceptor resolve the Authorization header again on every
        // request.
        return buildCustomInterceptorFuntionality(cacheMaxAge, cacheMaxStale, forceNetwork, progressListener, null);
    }

    /**
     * <p>
     * <p>
     * Using the provided arguments create an Interceptor to inject into the OkHttpClient stack
     */
    protected Interceptor buildCustomInterceptorWithToken(
        final int cacheMaxAge,
        final int cacheMaxStale,
        final boolean forceNetwork,
        final ProgressListener progressListener,
        final AccessToken accessToken) {
        // The given token is captured for the lifetime of the interceptor and sent unchanged on
        // every request.
        return buildCustomInterceptorFuntionality(cacheMaxAge, cacheMaxStale, forceNetwork, progressListener, accessToken);
    }

    private Interceptor buildCustomInterceptorFuntionality(
        final int cacheMaxAge,
        final int cacheMaxStale,
        final boolean forceNetwork,
        final ProgressListener progressListener,
        AccessToken token) {
        // Each call rewrites the request headers and cache directives, then wraps the response
        // body for progress reporting. It may run twice per call, as an application and as a
        // network interceptor; header() replaces rather than appends, so a second pass leaves one
        // copy of each header.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                HttpUrl url = original.url().newBuilder()
                        .build();

                // now add any custom requirements for the request like what version, content type,
                // whether to force network or cache, etc.
                Request.Builder requestBuilder = original.newBuilder()
                        .method(original.method(), original.body())
                        .url(url);

                // add whatever headers make sense for our API
                String strHeader = String.format("application/vnd.%s+json", context.getApplicationContext().getPackageName());
                // The media type is built from the package name; a package "a.b" gives
                // "application/vnd.a.b+json".
                requestBuilder
                        .header("Accept", strHeader)
                        .header("Version", API_VERSION);

                // Forcing the network applies only while online. Offline, the normal cache rules
                // are used instead, so a service with a nonzero cacheMaxAge can still be answered
                // from the cache.
                if (forceNetwork && Utils.isOnline(context)) {
                    requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
                } else {
                    setRequestCache(requestBuilder, cacheMaxAge, cacheMaxStale);
                }

                // Set language for Spanish and English locales
                if ("es".equals(Locale.getDefault().getLanguage()) || "en".equals(Locale.getDefault().getLanguage())) {
                    // Only Spanish and English device languages send accept-language; any other
                    // language adds no such header.
                    requestBuilder.header("accept-language", Locale.getDefault().getLanguage());
                }

                // An explicit token is sent as given. Otherwise the header is read on each request,
                // so a token stored after the service was built is still used. It is an empty
                // string when no token applies.
                requestBuilder.header("Authorization", token != null
                        ? token.getTokenType() + " " + token.getAccessToken() : getAuthorizationHeader());

                Request request = requestBuilder.build();
                // The rest of the chain runs here, so everything below sees the server's response,
                // or the cached one when a cache answers.
                Response originalResponse = chain.proceed(request);

                Response.Builder responseBuilder;

                // Both branches copy the response; only a nonzero max age rewrites its
                // Cache-Control. When this runs as a network interceptor, the rewritten header is
                // what the OkHttp cache sees when deciding how long to keep the response.
                if (cacheMaxAge != 0) {
                    responseBuilder = originalResponse.newBuilder();
                    setResponseCache(responseBuilder, cacheMaxAge, cacheMaxStale);
                } else {
                    responseBuilder = originalResponse.newBuilder();
                }

                // With a null listener the wrapper only passes bytes through.
                responseBuilder.body(new ProgressResponseBody(originalResponse.body(), progressListener));

                return responseBuilder.build();
            }
        };
    }


    /**
     * Download services get no converter factory, so their methods can only use Retrofit's
     * built-in body types such as ResponseBody. No cache is set, and the progress listener sits on
     * the application interceptor only.
     */
    protected <S> S createFileDownloadService(Class<S> serviceClass, final ProgressListener progressListener) {
        Interceptor interceptor = buildCustomInterceptor(0, 0, true, progressListener);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        try {
            // The first default trust manager is cast to X509TrustManager. If the TLS factory
            // cannot be created, the error is only printed and the client keeps OkHttp's default
            // socket factory.
            httpClient.sslSocketFactory(new TLSSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // set timeouts
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        // A long read timeout lets large files stream; it bounds each read, not the whole
        // download.
        httpClient.readTimeout(30, TimeUnit.MINUTES);

        // set retry details
        httpClient.authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // responseCount counts this response plus its prior ones. The first 401 counts 1,
                // then 2, then 3, so up to three retries are sent and the fourth 401, counting 4,
                // returns null and ends the call. An empty header means no token, and no retry is
                // made.
                String authorizationHeader = getAuthorizationHeader();
                if (responseCount(response) <= MAX_RETRY_COUNT && authorizationHeader.length() > 0) {
                    // The refresh blocks this thread until new tokens are stored, so the header
                    // read just after it already carries the refreshed token.
                    refreshAccessToken();
                    return response.request().newBuilder()
                            .header("Authorization", getAuthorizationHeader())
                            .build();
                }
                return null;
            }
        });

        // Add the custom interceptor to customize requests and use the offline cache,
        // and add a User Agent interceptor
        httpClient
                .addInterceptor(interceptor)
                // Without a listener here, so progress is reported once, by the outer body.
                .addNetworkInterceptor(buildCustomInterceptor(0, 0, true, null))
                .addNetworkInterceptor(new UserAgentInterceptor(context))
                .build();

        OkHttpClient client = httpClient.build();

        // Retrofit rejects a base URL that does not end with a slash, so baseURL has to end in
        // one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Defaults to cache-aware requests rather than forcing the network.
     */
    protected <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, false);
    }

    /**
     * The given token replaces the stored ones for this service's Authorization header and for its
     * 401 retry check.
     */
    protected <S> S createServiceWithUserAccessToken(Class<S> serviceClass, final boolean forceNetwork, AccessToken token) {
        return createServiceFunctionality(serviceClass, forceNetwork, token);
    }

    /**
     * <p>
     * <p>
     * Create an implementation of the API endpoints defined by the specified serviceClass.
     * <p>
     * The API definition should correspond to the parameters expected for custom request interceptor
     */
    protected <S> S createService(Class<S> serviceClass, final boolean forceNetwork) {
        return createServiceFunctionality(serviceClass, forceNetwork, null);
    }

    /**
     * Cache rules come from public static fields cacheMaxAge, cacheMaxStale and cacheFolder on the
     * service type. The first missing field stops the reads, so values read before it stay: a type
     * with only cacheMaxAge = 300 gets age 300, stale 0 and folder "responses". With age 0, no
     * cache is attached and no cache headers are written.
     */
    protected <S> S createServiceFunctionality(Class<S> serviceClass, final boolean forceNetwork, AccessToken token) {
        int cacheMaxAge = 0;
        int cacheMaxStale = 0;
        String cacheFolderSet = "responses";

        // from the API we get cache expectations specific to this type (if set)
        try {
            // getInt(null) reads a static field; a missing field or an instance field throws, and
            // the catch below handles it.
            cacheMaxAge = serviceClass.getField("cacheMaxAge").getInt(null);
            cacheMaxStale = serviceClass.getField("cacheMaxStale").getInt(null);
            cacheFolderSet = serviceClass.getField("cacheFolder").get(null).toString();
        } catch (Exception e) {
            Log.d("TTPAPI", "Cache not set for " + serviceClass.getName());
        }

        // This one interceptor is added both as an application and as a network interceptor. The
        // network pass rewrites the real server response before the cache stores it, and the
        // application pass shapes what the caller receives, cached responses included.
        Interceptor interceptor;
        if(token == null) {
            interceptor = buildCustomInterceptor(cacheMaxAge, cacheMaxStale, forceNetwork, null);
        } else {
            interceptor = buildCustomInterceptorWithToken(cacheMaxAge, cacheMaxStale, forceNetwork, null, token);
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        try {
            httpClient.sslSocketFactory(new TLSSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // set timeouts
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(1, TimeUnit.MINUTES);

        // set retry details
        httpClient.authenticator((route, response) -> {

            // With a fixed token the retry check uses that token, so retries happen even when
            // nothing is stored. The stored tokens are still refreshed, but the retried request
            // resends the same fixed token.
            String authorizationHeader = getAuthorizationHeader();
            if(token != null) {
                authorizationHeader = token.getTokenType()+" "+token.getAccessToken();
            }
            if (responseCount(response) <= MAX_RETRY_COUNT && authorizationHeader.length()>0) {
                refreshAccessToken();
                return response.request().newBuilder()
                        .header("Authorization", token != null ? authorizationHeader : getAuthorizationHeader())
                        .build();
            }
            return null;
        });

        // Add the custom interceptor to customize requests and use the offline cache,
        // and add a User Agent interceptor
        httpClient
            .addInterceptor(interceptor)
            .addNetworkInterceptor(interceptor)
            .addNetworkInterceptor(new UserAgentInterceptor(context))
            .build();

        // stage up that custom cache if specified
        if (cacheMaxAge != 0) {

            // One cache of 10 * 1024 * 1024 = 10485760 bytes per folder under the app's cache
            // directory. computeIfAbsent hands every service naming the same folder the one shared
            // instance; the static map keeps it across TTPAPI objects.
            File httpCacheDirectory = new File(context.getCacheDir(), cacheFolderSet);
            Cache cache = caches.computeIfAbsent(httpCacheDirectory, directory -> new Cache(directory, 10 * 1024 * 1024));

            httpClient.cache(cache);
        }

        // setup a logging interceptor for all our requests
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies; the Authorization header is redacted from
        // the log output.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        // Added after the custom interceptor, logging sees requests that already carry the added
        // headers.
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseURL)
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(client)
            .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Walks the chain of earlier responses for the same call; a third 401 in a row has two prior
     * responses and gives 3.
     */
    protected int responseCount(Response response) {
        int count = 1;
        while ((response = response.priorResponse()) != null) {
            count++;
        }
        return count;
    }

    /**
     * A zero max age leaves the request's cache headers as they are.
     */
    protected void setRequestCache(Request.Builder requestBuilder, int cacheMaxAge, int cacheMaxStale) {
        if (cacheMaxAge != 0) {

            String header;
            // if online, cache expectations are good
            if (Utils.isOnline(context)) {
                // Online, for example, cacheMaxAge 300 gives "public, max-age=300".
                header = String.format("public, max-age=%d", cacheMaxAge);
            }
            // if not, seek out that cache data!
            else {

                // only-if-cached tells OkHttp to answer from the cache alone; with no usable
                // entry, OkHttp returns a 504 response rather than going to the network.
                header = String.format("public, only-if-cached, max-stale=%d", cacheMaxStale);
            }

            requestBuilder
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", header);
        }
    }

    /**
     * The same directives as setRequestCache, applied to the response, so it is stored and served
     * under the client's own rules.
     */
    protected void setResponseCache(Response.Builder responseBuilder, int cacheMaxAge, int cacheMaxStale) {
        if (cacheMaxAge != 0) {

            String cacheControl;

            if (Utils.isOnline(context)) {
                cacheControl = String.format("public, max-age=%d", cacheMaxAge);
            } else {

                cacheControl = String.format("public, only-if-cached, max-stale=%d", cacheMaxStale);
            }

            responseBuilder
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", cacheControl);
        }
    }

    /**
     * contentLength is -1 when the server gives no length; done is true on the read that finds the
     * body exhausted.
     */
    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Wraps a response body and reports bytes read through the listener as the caller consumes it.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is created once and reused, so the running total below keeps
            // counting across calls to source().
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // A running total for this source only; a new wrapper body starts again at zero.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // The listener is called on each read, on the thread that consumes the body,
                    // including the final read that returns -1.
                    if (progressListener != null) {
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Wraps the caller's subscriber for a password-grant token request. On success the token is
     * stamped with the current time and the password grant type, persisted, and the caller gets
     * onNext(null) rather than the token. Errors reach the caller as a LoginException carrying the
     * body's error description if it parses, else "An error occurred". A null subscriber is
     * allowed, as refreshAccessToken passes one.
     */
    private Subscriber<AccessToken> getAccessTokenSubscriber(Subscriber subscriber) {

        return new Subscriber<AccessToken>() {
            @Override
            public void onCompleted() {
                if (subscriber != null) {
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                String message = "An error occurred";

                if (e instanceof HttpException) {
                    HttpException httpE = (HttpException) e;

                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<LoginErrorResponse> jsonAdapter = moshi.adapter(LoginErrorResponse.class);
                        LoginErrorResponse loginErrorResponse = jsonAdapter.fromJson(httpE.response().errorBody().string());

                        if (loginErrorResponse != null && loginErrorResponse.errorDescription != null)
                            message = loginErrorResponse.errorDescription;

                    } catch (IOException | JsonDataException error) {
                        error.printStackTrace();
                    }
                }

                if (subscriber != null) {
                    subscriber.onError(new LoginException(message, e));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (subscriber != null) {
                    subscriber.onStart();
                }
            }

            @Override
            public void onNext(AccessToken accessToken) {
                // The timestamp and grant type are set before saving, so the stored token carries
                // them.
                accessToken.setGeneratedTimeStamp(System.currentTimeMillis());
                accessToken.setGrantType(API_GRANT_TYPE);
                setAccessToken(accessToken);
                if (subscriber != null) {
                    subscriber.onNext(null);
                }
            }
        };
    }
    /**
     * The guest counterpart: tokens are stamped with the client-credentials grant and saved to API
     * preferences instead of user preferences.
     */
    private Subscriber<AccessToken> getGuestAccessTokenSubscriber(Subscriber subscriber) {

        return new Subscriber<AccessToken>() {
            @Override
            public void onCompleted() {
                if (subscriber != null) {
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                String message = "An error occurred";

                if (e instanceof HttpException) {
                    HttpException httpE = (HttpException) e;

                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<LoginErrorResponse> jsonAdapter = moshi.adapter(LoginErrorResponse.class);
                        LoginErrorResponse loginErrorResponse = jsonAdapter.fromJson(httpE.response().errorBody().string());

                        if (loginErrorResponse != null && loginErrorResponse.errorDescription != null)
                            message = loginErrorResponse.errorDescription;

                    } catch (IOException | JsonDataException error) {
                        error.printStackTrace();
                    }
                }

                if (subscriber != null) {
                    subscriber.onError(new LoginException(message, e));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (subscriber != null) {
                    subscriber.onStart();
                }
            }

            @Override
            public void onNext(AccessToken accessToken) {
                accessToken.setGeneratedTimeStamp(System.currentTimeMillis());
                accessToken.setGrantType(GUEST_API_GRANT_TYPE);
                setGuestAccessToken(accessToken);
                if (subscriber != null) {
                    subscriber.onNext(null);
                }
            }
        };
    }

    /**
     * A fresh client for the token endpoint with Accept and Version headers but no Authorization
     * header, cache or authenticator; BASIC logging records only request and response lines.
     */
    private AccessTokenController getAccessTokenController() {

        OkHttpClient.Builder client = new OkHttpClient.Builder();

        try {
            client.sslSocketFactory(new TLSSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        client.
                // continue to add our okhttp interceptor to the top of the chain so we get first dibs on the request
                        addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .method(original.method(), original.body());

                        HttpUrl url = original.url().newBuilder()
                                .build();
                        requestBuilder.url(url);

                        String strHeader = String.format("application/vnd.%s+json", context.getApplicationContext().getPackageName());

                        Request request = requestBuilder
                                .header("Accept", strHeader)
                                .header("Version", API_VERSION)
                                .build();

                        // Finally, pass the altered request on to the next interceptor or the server
                        Response response = chain.proceed(request);


                        Response.Builder responseBuilder = response.newBuilder();

                        return responseBuilder.build();
                    }
                }).build();

        // setup a logging interceptor for all our requests
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Logging is added after the header interceptor, so it logs the request with those headers
        // already applied.
        logging.level(HttpLoggingInterceptor.Level.BASIC);

        // now that the chain is configured, let's make the actual client
        client.addInterceptor(logging);

        OkHttpClient finalClient = client.build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseURL)
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(finalClient)
                .build();

        return retrofit.create(AccessTokenController.class);
    }

    /**
     * True only for a stored user token with a non-empty access token; a guest token does not
     * count.
     */
    public Boolean isLoggedIn() {
        AccessToken accessToken = getAccessToken();
        if (accessToken != null) {
            String token = accessToken.getAccessToken();
            if (token == null || token.length() == 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The device id is stored before the request, so login and later calls send the same id. The
     * result is delivered on the main thread.
     */
    public void login(String username, String password, Subscriber subscriber) {
        setDeviceId();
        AccessTokenController atc = getAccessTokenController();

        Observable<AccessToken> call = atc.getAccessToken(API_GRANT_TYPE, username, password, clientId, clientSecret, getDeviceId());

        // subscribeOn runs the request on an IO thread; the wrapping subscriber saves the token
        // before the caller is told.
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getAccessTokenSubscriber(subscriber));
    }

    /**
     * The raw subscriber receives the token itself and nothing is persisted. The device id is not
     * stored first, so getDeviceId may fall back to the current ANDROID_ID.
     */
    public void getAccessTokenWithoutSetting(String username, String password, Subscriber subscriber)
    {
        AccessTokenController atc = getAccessTokenController();

        Observable<AccessToken> call = atc.getAccessToken(API_GRANT_TYPE, username, password, clientId, clientSecret, getDeviceId());

        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Only the user token is cleared, in memory and in preferences; a stored guest token stays, so
     * getAuthorizationHeader can still fall back to it.
     */
    public void logout() {
        this.setAccessToken(null);
    }

    /**
     * Preferences are read only while the field is null, so after a load or a set the field
     * answers on its own.
     */
    public AccessToken getAccessToken() {
        if (this.accessToken == null) {
            SharedPreferencesAdapter<AccessToken> sa = new SharedPreferencesAdapter<>(TTPApp.getUserPreferences());
            this.accessToken = sa.load(ACCESS_TOKEN_SHARED_PREFERENCES_KEY, AccessToken.class);
        }
        return this.accessToken;
    }

    public void setAccessToken(AccessToken newAccessToken) {
        this.accessToken = newAccessToken;
        SharedPreferencesAdapter<AccessToken> sa = new SharedPreferencesAdapter<>(TTPApp.getUserPreferences());
        sa.save(newAccessToken, ACCESS_TOKEN_SHARED_PREFERENCES_KEY, AccessToken.class);
    }

    /**
     * No in-memory copy is kept; each call loads from API preferences.
     */
    public AccessToken getGuestAccessToken() {
        SharedPreferencesAdapter<AccessToken> sa = new SharedPreferencesAdapter<>(TTPApp.getApiPreferences());
        return sa.load(GUEST_ACCESS_TOKEN_SHARED_PREFERENCES_KEY, AccessToken.class);
    }

    public void setGuestAccessToken(AccessToken newAccessToken) {
        SharedPreferencesAdapter<AccessToken> sa = new SharedPreferencesAdapter<>(TTPApp.getApiPreferences());
        sa.save(newAccessToken, GUEST_ACCESS_TOKEN_SHARED_PREFERENCES_KEY, AccessToken.class);
    }

    /**
     * toBlocking makes this wait on the calling thread until the token is saved, even though the
     * request runs on an IO thread. refreshAccessToken relies on this so the new guest token is
     * stored before the retried request reads it.
     */
    public void getGuestAccessTokenFromAPI(Subscriber subscriber) {
        setDeviceId();
        AccessTokenController atc = getAccessTokenController();

        Observable<AccessToken> call = atc.getGuestAccessToken(GUEST_API_GRANT_TYPE, clientId, clientSecret, getDeviceId());

        call.subscribeOn(Schedulers.io()).toBlocking().subscribe(getGuestAccessTokenSubscriber(subscriber));
    }

    /**
     * Returns the stored id, or the current ANDROID_ID when none is stored yet; only setDeviceId
     * persists a value.
     */
    public String getDeviceId() {
        Log.d("XYZ", "Get Device Id: " + TTPApp.getApiPreferences().getString("USER_DEVICE_ID", null));
        return TTPApp.getApiPreferences().getString("USER_DEVICE_ID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Writes ANDROID_ID only if no id is stored, so an existing id is never replaced.
     */
    public void setDeviceId() {
        Log.d("XYZ", "Set Device Id: " + TTPApp.getApiPreferences().getString("USER_DEVICE_ID", null));
        if (TTPApp.getApiPreferences().getString("USER_DEVICE_ID", null) == null)
            TTPApp.getApiPreferences().edit().putString("USER_DEVICE_ID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).apply();
    }

    /**
     * Sends the device id with the push token through an ordinary service. The anonymous
     * subscriber only calls the base behaviour, so a failure just ends the stream, and a 401 also
     * triggers the logout broadcast.
     */
    public void setPushTokenForDevice(String pushToken)
    {
        DevicePushToken devicePushToken = new DevicePushToken(getDeviceId(), pushToken);
        PushToken pushTokenController = createService(PushToken.class);
        pushTokenController.postPushToken(devicePushToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new APISubscriber<Void>(){

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        super.onSuccess(result);
                    }
                });
    }

    /**
     * Picks the user token, or the guest token when no user token exists. A refresh token triggers
     * a blocking refresh whose result is stored by the original grant type. Without one, only an
     * expired guest token is fetched again, and a user token is left as it is. The subscribers get
     * null targets, so refresh errors are only printed and the caller then retries with whatever
     * token is stored.
     */
    private void refreshAccessToken()
    {
        Log.i("TTPAPI","Inside Refresh Token");

        AccessToken newAuth = null;

        if (this.getAccessToken() == null){
            newAuth = this.getGuestAccessToken();
        }
        else{
            newAuth = this.getAccessToken();
        }

        if (newAuth != null)
        {
            Log.i("TTPAPI","Access Token Found");
            if (newAuth.getRefreshToken() != null)
            {
                Log.e("TTPAPI", "refreshing new auth access Token");
                // The refresh request sends the refresh grant with the client credentials and the
                // device id; toBlocking keeps the caller waiting until the new token is saved.
                Observable<AccessToken> token =
                        getAccessTokenController().refreshAccessToken(
                                API_REFRESH_GRANT_TYPE, newAuth.getRefreshToken(), clientId,
                                clientSecret, getDeviceId());
                // A refreshed guest token stays a guest token.
                token.toBlocking().subscribe(GUEST_API_GRANT_TYPE.equals(newAuth.getGrantType())
                        ? getGuestAccessTokenSubscriber(null) : getAccessTokenSubscriber(null));
            }
            else if (GUEST_API_GRANT_TYPE.equals(newAuth.getGrantType()) && newAuth.isExpired())
            {
                Log.i("TTPAPI","Guest Access Token Expired. Refreshing");
                getGuestAccessTokenFromAPI(null);
            }
            else
                Log.i("TTPAPI","Nothing to refresh");
        }
    }

    /**
     * Produces "type token", for example "Bearer abc". A stored user token wins. Without one, a
     * guest token is used only when appName matches one of two names, compared case-insensitively,
     * and otherwise the result is an empty string, which the authenticators read as "no token, do
     * not retry".
     */
    private String getAuthorizationHeader() {
        if(this.getAccessToken() == null) {
            if(!TextUtils.isEmpty(appName)) {
                if(appName.toLowerCase().equals("mata application") || appName.toLowerCase().equals("vre application")){
                    AccessToken guestAccessToken = getGuestAccessToken();
                    if(guestAccessToken != null) {
                        Log.d("Access Token Guest",guestAccessToken.getTokenType());
                        return guestAccessToken.getTokenType()+" "+guestAccessToken.getAccessToken();
                    }
                }
            }
            return "";
        } else {
            return getAccessToken().getTokenType() + " " + getAccessToken().getAccessToken();
        }
    }


}
