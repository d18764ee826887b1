package com.syvonex.core

import android.util.Log
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure

/**
 * Base class for any service that should be destroyed manually
 * @param tag String name of subclass
 */
abstract class BaseService(private val tag: String) {
    protected abstract var messageObjectDestroyed: String

    /**
     * Contract to implement by derived classes
     */
    abstract fun destroy()


    /**
     * Flag for checking if destroy() method was invoked.
     */
    abstract val isDestroyed: Boolean

    /**
     * The returned object's cancel only logs; it stops nothing.
     */
    protected open fun mockCancelable(message: String = "Nothing to cancel. Execution finished"): Cancellable {
        return object : Cancellable {
            override fun cancel() {
                Log.i(tag, message)
            }
        }
    }

    /**
     * Completion runs synchronously with the error before this returns; the same message is used
     * for the exception and the failure.
     */
    protected open fun <SuccessType> objectDestroyed(completion: (Either<SuccessType, Failure>) -> Unit): Cancellable {
        completion.invoke(
            Either.Error(
                Failure.ObjectDestroyedFailure(IllegalStateException(messageObjectDestroyed), messageObjectDestroyed)
            )
        )
        return mockCancelable()
    }


    /**
     * The given cancelable is returned unchanged after completion has already been called with the
     * error.
     */
    protected open fun <SuccessType> argumentFailure(
        message: String,
        cancelable: Cancellable = mockCancelable(),
        completion: (Either<SuccessType, Failure>) -> Unit
    ): Cancellable {
        val failure = Failure.ArgumentFailure(message)
        completion.invoke(Either.Error(failure))
        return cancelable
    }

}
