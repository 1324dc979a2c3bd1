/*
 * Rx subscriber for API calls that drives loading and error display on an ApiLoader view or an
 * ApiActivity, whichever the constructor received. onStart shows progress and onCompleted hides
 * it. onError turns the failure into one user message and shows it. onNext is empty, so results
 * are handled only where it is overridden.
 */
package com.bravozo.consumer.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.bravozo.base.TTPApp;
import com.bravozo.base.api.TTPErrorResponse;
import com.bravozo.base.interfaces.ApiActivity;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.controls.ApiLoader;

import java.io.IOException;
import java.security.InvalidParameterException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public class BaseSubscriber<T> extends Subscriber<T> {
    /**
     * The constructor used sets at most one of these two; with the no-argument constructor neither
     * is set and no UI is touched.
     */
    private ApiLoader mApiLoaderView;
    private ApiActivity mCallerActivity;

    public BaseSubscriber() {
    }

    public BaseSubscriber(ApiLoader apiLoader) {
        mApiLoaderView = apiLoader;
    }

    public BaseSubscriber(ApiActivity activity) {
        if (!ApiActivity.class.isAssignableFrom(activity.getClass())) {
            throw new InvalidParameterException();
        }
        mCallerActivity = activity;
    }

    public void onCompleted() {
        if (mApiLoaderView != null)
            mApiLoaderView.showProgress(false);

        if (mCallerActivity != null)
            mCallerActivity.hideLoading();
    }

    public void onError(Throwable e) {
        String message = e.getMessage();

        // Connectivity is checked first, so when offline that message is shown even for HTTP
        // errors.
        if(!Utils.isOnline(TTPApp.getContext())){
            message = "Please check your internet connection";
        }
        else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<TTPErrorResponse> ttpErrorResponseJsonAdapter = moshi.adapter(TTPErrorResponse.class);
                // The error body is parsed as TTPErrorResponse JSON with a new Moshi instance;
                // string() consumes the body, so it can be read only this once.
                TTPErrorResponse errorResponse = ttpErrorResponseJsonAdapter.fromJson(httpException.response().errorBody().string());

                // The server's message is used only when it is non-empty. If the body cannot be
                // read or is not an error object, e.getMessage() stays.
                if (errorResponse != null && errorResponse.getMessage() != null && !errorResponse.getMessage().equals(""))
                    message = errorResponse.getMessage();
            } catch (IOException | JsonDataException error) {
                error.printStackTrace();
            }

            // This check runs after parsing, so for a 401 the session message replaces any server
            // message, and a logout broadcast is sent to local listeners.
            if(httpException.code() == 401){
                // Logout
                LocalBroadcastManager.getInstance(TTPApp.getContext()).sendBroadcast(new Intent(TTPApp.LOGOUT_NOTIFICATION));
                message = "Your session has expired. Please log in again.";
            }
        }

        // The same message is used as both the error text and the retry text.
        if (mApiLoaderView != null) {
            mApiLoaderView.showProgress(false);
            mApiLoaderView.setErrorMessage(message);
            mApiLoaderView.setRetryMessage(message);
            mApiLoaderView.showRetry();
        }

        if (mCallerActivity != null) {
            mCallerActivity.hideLoading();
            mCallerActivity.showDialogMessage("Error", message);
        }
    }

    public void onNext(T t) {
    }

    public void onStart() {
        super.onStart();
        if (mApiLoaderView != null) {
            mApiLoaderView.reset();
            mApiLoaderView.showProgress(true);
        }

        if (mCallerActivity != null) {
            mCallerActivity.showLoading();
        }
    }
}
