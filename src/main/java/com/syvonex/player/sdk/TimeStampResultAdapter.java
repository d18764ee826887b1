/*
 * Sends the two branches of an Either to the listener stored in a TimeStampCallback, together with
 * the original request data. A success carrying a null timestamp is reported as a failure wrapping
 * an IllegalStateException, so onTimestampRetrieved only ever receives a non-null value.
 */
package com.syvonex.player.sdk;

import com.syvonex.core.interactor.ResultListener;
import com.syvonex.core.model.Failure;
import com.syvonex.player.sdk.service.model.TimeStamp;

class TimeStampResultAdapter implements ResultListener<Failure, TimeStamp> {
    private final TimeStampCallback callback;

    public TimeStampResultAdapter(TimeStampCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Failure value) {
        callback.listener.onTimestampRetrievingFailed(callback.data, value);
    }

    @Override
    public void onSuccess(TimeStamp value) {
        if (value != null) {
            callback.listener.onTimestampRetrieved(callback.data, value);
        } else {
            callback.listener.onTimestampRetrievingFailed(callback.data, new Failure.UndefinedFailure(new IllegalStateException("Missing converted timestamp")));
        }
    }
}
