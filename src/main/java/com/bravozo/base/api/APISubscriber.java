/*
 * Adapts an RxJava Subscriber into two hooks, onSuccess for each emitted item and onFailure for
 * any error. onNext and onError are final, so subclasses override only those hooks. Before
 * onFailure runs, errors become a user-facing message: an offline device gets a connectivity
 * message, an HTTP error's JSON body can supply its own message, and a 401 also broadcasts a
 * logout notification locally.
 */
package com.bravozo.base.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.bravozo.base.R;
import com.bravozo.base.TTPApp;
import com.bravozo.base.utils.Utils;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Subscriber;

public class APISubscriber<T> extends Subscriber<T> {

	@Override
	public void onCompleted() {
	}

	public void onFailure(Throwable e) {
        // The default failure handler ends with onCompleted, so a subclass that overrides only
        // onCompleted still learns the stream has finished after an error.
        onCompleted();
    }
    
    public void onSuccess(T result) {
    }

	@Override
	public final void onError(Throwable e) {
        // Connectivity is checked before the error type, so while offline even an HTTP error is
        // reported with the connectivity text and the original exception is dropped.
        if (!Utils.isOnline(TTPApp.getContext()))
        {
            onFailure(new Throwable(TTPApp.getContext().getString(R.string.please_check_your_internet_connection)));
        }
		else if (e instanceof HttpException)
		{
			HttpException httpE = (HttpException) e;
			String message = httpE.getMessage();

			try {
				Moshi moshi = new Moshi.Builder().build();
				JsonAdapter<TTPErrorResponse> jsonAdapter = moshi.adapter(TTPErrorResponse.class);
				TTPErrorResponse httpErrorResponse = jsonAdapter.fromJson(httpE.response().errorBody().string());

				if (httpErrorResponse != null && httpErrorResponse.getMessage() != null && !httpErrorResponse.getMessage().equals(""))
				{
					message = httpErrorResponse.getMessage();
				}
			} catch (IOException | JsonDataException error) {
				error.printStackTrace();
			}

			if (httpE.code() == 401)
			{
				// The session-expired text replaces the message only when the body gave no usable
				// message, which shows as the text still equalling the exception's own; the logout
				// broadcast is sent either way.
				if(message.equals(e.getMessage())) message = TTPApp.getContext().getString(R.string.session_expired_please_login_again);
                Intent logOutNotificationIntent = new Intent(TTPApp.LOGOUT_NOTIFICATION);
                LocalBroadcastManager.getInstance(TTPApp.getContext()).sendBroadcast(logOutNotificationIntent);
			}

			onFailure(new Exception(message));
		}
		else if (e instanceof LoginException)
		{
			onFailure(e);
		}
		else
		{
			onFailure(e);
		}
	}

	@Override
	public final void onNext(T result) {
		onSuccess(result);
	}

}
