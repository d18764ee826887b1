/*
 * Posts the fixed PtsToTargetStreamPtsData through TimeStampApi.postPtsToTargetStreamPts and maps
 * the reply to a TimeStamp with TimeStampMapper, giving an Either of TimeStamp or Failure. Because
 * the request data is set at construction, every run sends the same body.
 */
package app.timestamp.usecase

import app.analytics.timestamp.api.TimeStampApi
import app.analytics.timestamp.api.model.PtsToTargetStreamPtsData
import com.syvonex.core.interactor.Either
import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.Failure
import com.syvonex.player.sdk.service.model.TimeStamp
import com.syvonex.player.sdk.service.model.TimeStampMapper
import kotlinx.coroutines.CoroutineDispatcher

class ConvertTimeStampUseCase(
        uiThread: CoroutineDispatcher,
        bgThread: CoroutineDispatcher,
        private val service: TimeStampApi,
        private val timeConverterData: PtsToTargetStreamPtsData
): UseCase<TimeStamp>(uiThread, bgThread) {

    override suspend fun run(): Either<TimeStamp, Failure> {
        return requestAndMap(service.postPtsToTargetStreamPts(timeConverterData)) {
            // The !! throws if requestAndMap hands over a null value.
            TimeStampMapper.fromEntity(it!!)
        }
    }

}
