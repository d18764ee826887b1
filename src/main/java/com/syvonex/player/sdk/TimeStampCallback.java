/*
 * Adapts the Kotlin function type that the timestamp service takes into TimeStampListener calls.
 * invoke hands the Either result to a TimeStampResultAdapter, which reads this object's listener
 * and request data and returns Unit. The same request data thus comes back with every outcome.
 */
package com.syvonex.player.sdk;

import com.syvonex.core.interactor.Either;
import com.syvonex.core.model.Failure;
import com.syvonex.player.sdk.service.TimeStampListener;
import com.syvonex.player.sdk.service.api.data.TimeStampData;
import com.syvonex.player.sdk.service.model.TimeStamp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class TimeStampCallback implements
        Function1<Either<TimeStamp, ? extends Failure>, Unit> {

    final TimeStampListener listener;
    final TimeStampData data;
    private final SyvonexProcessor processor;

    public TimeStampCallback(SyvonexProcessor processor, TimeStampListener listener, TimeStampData data) {
        this.processor = processor;
        this.listener = listener;
        this.data = data;
    }

    @Override
    public Unit invoke(Either<TimeStamp, ? extends Failure> either) {
        either.either(new TimeStampResultAdapter(this));
        return Unit.INSTANCE;
    }
}
