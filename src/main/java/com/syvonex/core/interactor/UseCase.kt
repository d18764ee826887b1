/*
 * Runs the subclass's suspend run on the background dispatcher and hands its Either result to a
 * callback on the UI dispatcher, keeping the Deferred so cancel can stop it. Subclasses build run
 * from the protected request helpers. These execute a Retrofit Call synchronously and map the
 * outcome: a success becomes Either.Success, a non-successful response becomes ServerFailure with
 * an ErrorDescription parsed from the error body, and any thrown error becomes UndefinedFailure.
 * Because execute blocks, calling the helpers inside run keeps that wait on bgThread.
 */
package com.syvonex.core.interactor

import android.util.Log
import com.google.gson.Gson
import com.syvonex.core.model.ErrorDescription
import com.syvonex.core.model.ErrorEntity
import com.syvonex.core.model.ErrorMapper
import com.syvonex.core.model.Failure
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

abstract class UseCase<Type>(private val uiThread: CoroutineDispatcher, private val bgThread: CoroutineDispatcher) :
    Cancellable {

    companion object {
        private const val TAG = "UseCase"
    }

    /**
     * invoke sets this and cancel reads it. A second invoke only logs, then overwrites it, so
     * cancel reaches only the latest run.
     */
    private var job: Deferred<Either<Type, Failure>>? = null

    protected abstract suspend fun run(): Either<Type, Failure>

    operator fun invoke(onResult: (Either<Type, Failure>) -> Unit = {}): Cancellable {
        if (job != null) {
            Log.e(TAG, "UseCase can't be invoked second time")
        }
        try {
            job = GlobalScope.async(bgThread) {
                run()
            }
            GlobalScope.launch(uiThread) {
                // await suspends this UI coroutine without blocking the UI thread until run
                // finishes on bgThread.
                val result = job!!.await()
                onResult(result)
            }
        } catch (exception: Throwable) {
            // The catch only sees exceptions thrown while starting the coroutines. Errors thrown
            // inside run surface at await instead.
            if (job != null && !job!!.isCancelled) {
                GlobalScope.launch(uiThread) {
                    onResult(Either.Error(Failure.UndefinedFailure(exception)))
                }
                return this
            }
            if (job == null) {
                GlobalScope.launch(uiThread) {
                    onResult(Either.Error(Failure.UndefinedFailure(exception)))
                }
            }
        }
        return this
    }

    /**
     * Cancelling the Deferred makes await throw CancellationException, so the UI coroutine ends
     * without calling onResult.
     */
    override fun cancel() {
        job?.cancel()
    }
    
    protected fun <T : Any?> handleError(rawResponse: Response<T>): ErrorDescription {
        val gson = Gson()
        // The error body is read as a character stream, parsed into ErrorEntity by Gson, then
        // converted by ErrorMapper.
        return ErrorMapper.mapFromEntity(gson.fromJson(rawResponse.errorBody()?.charStream(), ErrorEntity::class.java))
    }

    protected fun <T : Any?, S : Any?> requestAndMap(
        call: Call<T>,
        transform: (T?) -> S?,
        default: T?
    ): Either<S, Failure> {

        return try {
            val response = call.execute()
            when (response.isSuccessful) {
                // A null body is replaced by default before transform; a null result of transform
                // becomes UndefinedFailure.
                true -> Either.Success(transform((response.body() ?: default))!!)
                false -> Either.Error(Failure.ServerFailure(HttpException(response), handleError(response)))
            }
        } catch (error: Throwable) {
            // This also catches IOException from execute and any failure inside handleError. In
            // that case an unparseable error body yields UndefinedFailure rather than
            // ServerFailure.
            Either.Error(Failure.UndefinedFailure(error))
        }
    }

    protected fun <R : Any?> request(call: Call<R>): Either<R?, Failure> {

        return try {
            val response = call.execute()
            when (response.isSuccessful) {
                // A successful response with no body gives Success(null), which is why the result
                // type is R?.
                true -> Either.Success(response.body())
                false -> Either.Error(Failure.ServerFailure(HttpException(response), handleError(response)))
            }
        } catch (error: Throwable) {
            Either.Error(Failure.UndefinedFailure(error))
        }
    }

    protected fun <R : Any?> request(call: Call<R>, default: R): Either<R, Failure> {

        return try {
            val response = call.execute()
            when (response.isSuccessful) {
                // For example, a successful response with an empty body yields Success(default).
                true -> Either.Success(response.body() ?: default)
                false -> Either.Error(
                        Failure.ServerFailure(HttpException(response),
                                handleError(response)))
            }
        } catch (error: Throwable) {
            Either.Error(Failure.UndefinedFailure(error))
        }
    }

    protected fun <T : Any?, R : Any?> requestAndMap(
        call: Call<T>,
        transform: (T?) -> R?
    ): Either<R, Failure> {

        return try {
            val response = call.execute()
            when (response.isSuccessful) {
                // A null body reaches transform unchanged. If transform returns null, the !!
                // throws and the catch turns it into UndefinedFailure.
                true -> Either.Success(transform(response.body())!!)
                false -> Either.Error(Failure.ServerFailure(HttpException(response), handleError(response)))
            }
        } catch (error: Throwable) {
            Either.Error(Failure.UndefinedFailure(error))
        }
    }

    /**
     * The extension compiles to the same JVM signature as requestAndMap(Call, transform), so it
     * needs a distinct JVM name.
     */
    @JvmName("callRequestAndMap")
    protected fun <T : Any?, R : Any?> Call<T>.requestAndMap(transform: (T?) -> R?) = requestAndMap(this, transform)
}
