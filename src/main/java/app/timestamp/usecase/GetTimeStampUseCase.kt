/*
 * Posts the fixed TimeStampData through TimeStampApi.postTsToPts and maps the reply to a TimeStamp
 * with TimeStampMapper, giving an Either of TimeStamp or Failure. The two dispatchers only go to
 * the UseCase base class.
 */
package app.timestamp.usecase

import app.analytics.timestamp.api.TimeStampApi
import com.syvonex.core.interactor.Either
import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.Failure
import com.syvonex.player.sdk.service.api.data.TimeStampData
import com.syvonex.player.sdk.service.model.TimeStamp
import com.syvonex.player.sdk.service.model.TimeStampMapper
import kotlinx.coroutines.CoroutineDispatcher

class GetTimeStampUseCase (
        uiThread: CoroutineDispatcher,
        bgThread: CoroutineDispatcher,
        private val service: TimeStampApi,
        private val timeStampData: TimeStampData
) : UseCase<TimeStamp>(uiThread, bgThread) {

    override suspend fun run(): Either<TimeStamp, Failure> {
        return requestAndMap(service.postTsToPts(timeStampData)) {
            // The !! throws if requestAndMap passes a null value.
            TimeStampMapper.fromEntity(it!!)
        }
    }
}
