package com.syvonex.player.sdk.service

import android.content.Context
import app.analytics.timestamp.api.TimeStampApi
import app.analytics.timestamp.api.model.PtsToTargetStreamPtsData
import app.timestamp.usecase.ConvertTimeStampUseCase
import app.timestamp.usecase.GetTimeStampUseCase
import com.syvonex.core.BaseService
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.interactor.ConfigurationObject
import com.syvonex.core.interactor.ConfigurationObserver
import com.syvonex.core.interactor.CoroutineDispatcherFactory
import com.syvonex.core.interactor.CoroutineDispatcherFactoryImpl
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure
import com.syvonex.core.model.VideoMode
import com.syvonex.core.networking.HttpService
import com.syvonex.core.networking.SyvonexHttpService
import com.syvonex.player.sdk.R
import com.syvonex.player.sdk.service.api.data.EventData
import com.syvonex.player.sdk.service.api.data.TimeStampData
import com.syvonex.player.sdk.service.model.TimeStamp

/**
 * The service for handling time stamps for player.
 *
 * @param context Application Context object.
 * @param httpService Optional parameter, `HttpService`.
 * @param coroutineDispatcher Optional parameter, `CoroutineDispatcherFactory` used for obtaining timestamp.
 */
class TimeStampService @JvmOverloads constructor(
    context: Context,
    private val httpService: HttpService = SyvonexHttpService(context),
    private val coroutineDispatcher: CoroutineDispatcherFactory = CoroutineDispatcherFactoryImpl()
) :
    BaseService(TAG) {

    /**
     * Null marks the service as destroyed. isDestroyed and both request methods check it.
     */
    private var timeStampApi: TimeStampApi? = null

    init {
        timeStampApi = httpService.createService(TimeStampApi::class.java)
    }

    /**
     * Rebuilds the API on configuration change so later requests use the current settings.
     */
    private val configurationObserver = object : ConfigurationObserver {
        override fun onConfigurationChanged() {
            timeStampApi = httpService.createService(TimeStampApi::class.java)
        }
    }

    /**
     * Properties initialise in declaration order. This block must stay below
     * configurationObserver, or it would subscribe a null observer.
     */
    init {
        ConfigurationObject.subscribe(configurationObserver)
    }

    override val isDestroyed: Boolean
        get() = timeStampApi == null

    /**
     * Converts time to another video mode.
     * @param time Time to convert
     * @param toVideoMode Video Mode
     * @param forEventData Data of current event
     * @param completion A callback to receive the Timestamp response.
     * @return Cancellable, `TimeStampService`'s cancellable.
     */
    fun convertTime(
        time: Long,
        toVideoMode: VideoMode,
        forEventData: EventData,
        completion: (Either<TimeStamp, Failure>) -> Unit
    ): Cancellable {
        val data = PtsToTargetStreamPtsData(
            eventId = forEventData.id,
            fromStreamName = forEventData.videoMode,
            toStreamName = toVideoMode,
            isLive = forEventData.isLive,
            playerTimeStamp = time
        )
        // When the API is null, the completion gets the destroyed failure instead of a request
        // being made.
        timeStampApi?.let {
            val convert = ConvertTimeStampUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                it, data
            )

            return convert(completion)
        }
        return objectDestroyed(completion)
    }

    /**
     * Obtain timestamp of a current event.
     * @param timeStampData Data of current event
     * @param completion A callback to receive response.
     * @return Cancellable of TimeStampService.
     */
    @Suppress("unused")
    fun getTimeStamp(
        timeStampData: TimeStampData,
        completion: (Either<TimeStamp, Failure>) -> Unit
    ): Cancellable {
        timeStampApi?.let {
            val getTimeStamp = GetTimeStampUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                it, timeStampData
            )
            return getTimeStamp(completion)
        }
        return objectDestroyed(completion)
    }

    override var messageObjectDestroyed: String =
        context.getString(R.string.error_message_timestamp_service_destroyed)

    /**
     * Unsubscribing before clearing the API keeps a later configuration change from recreating it
     * and reviving the service.
     */
    override fun destroy() {
        ConfigurationObject.unsubscribe(configurationObserver)
        timeStampApi = null
    }

    companion object {
        const val TAG = "TimeStampService"
    }
}
