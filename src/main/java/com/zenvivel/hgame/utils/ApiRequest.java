/*
 * Keeps the subscriber of the latest subscription and starts the inherited call for it. Both
 * inherited hooks still log through the base class before handing the result to that subscriber,
 * once.
 */
package com.zenvivel.hgame.utils;

import android.content.Context;

import com.zenvivel.hgame.model.InputBuilder;

import rx.Observable;
import rx.Subscriber;

/**
 * The SDK's API call plus an Rx form: callApiWithRx emits the parsed reply once (null on failure) and completes.
 */
public class ApiRequest<T> extends com.zenvivel.hgame.sdk.util.ApiRequest<T> {

    private Subscriber<? super T> mSubscriber;

    public ApiRequest(Context context) {
        super(context);
    }

    public ApiRequest(Context context, WXTokenParser parser) {
        super(context, parser);
    }

    public Observable<T> callApiWithRx(final String url, final InputBuilder input, final Class<T> clazz) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                mSubscriber = subscriber;
                callApi(url, input, clazz);
            }
        });
    }

    @Override
    protected void onSuccess(T response) {
        super.onSuccess(response);
        emit(response);
    }

    @Override
    protected void onFail(int code, String message, String data) {
        super.onFail(code, message, data);
        // Failure is emitted as a null item rather than onError, so subscribers must check for
        // null.
        emit(null);
    }

    private void emit(T value) {
        Subscriber<? super T> subscriber = mSubscriber;
        // Clearing the field before emitting makes any later reply for the same subscriber a
        // no-op; an unsubscribed subscriber receives nothing.
        mSubscriber = null;
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(value);
            subscriber.onCompleted();
        }
    }
}
