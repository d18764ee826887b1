/*
 * Builds a Youbora plugin Options object for one playback session: the account code comes from the
 * backend environment, and the app package and version, stream details and optional analytics
 * metadata fill the title and custom dimensions. The constructor does all the setup in init.
 * withLive and withPlayMode can then adjust the live flag and play-mode dimension afterwards, and
 * each returns the same instance so calls chain. The public options field is the shared state that
 * every method writes into.
 */
package app.analytics

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.npaw.youbora.lib6.plugin.Options
import com.syvonex.core.environment.BackendEnvironment
import com.syvonex.player.sdk.AnalyticsDataSource
import com.syvonex.player.sdk.PlayMode
import com.syvonex.player.sdk.UserAnalyticsDataSource

/**
 * The constructor parameters are used only inside init and are not kept as properties, so later
 * changes must go through the with methods.
 */
internal class YouboraConfigurator(
    context: Context,
    environment: BackendEnvironment,
    initialStreamInfo: StreamSession,
    source: AnalyticsDataSource?
) {
    private companion object {
        const val DEV_ACCOUNT_CODE = "pixellotdev"
        const val PROD_ACCOUNT_CODE = "syvonex"
        const val LOG_TAG = "YouboraAnalytics"
    }

    val options = Options()

    init {
        with(options) {
            // Development and staging share the dev account. Any other environment value is logged
            // as a warning and also falls back to the dev account, so construction never fails
            // here.
            val accountCode: String = when (environment) {
                BackendEnvironment.DEVELOPMENT,
                BackendEnvironment.STAGING -> DEV_ACCOUNT_CODE
                BackendEnvironment.PRODUCTION -> PROD_ACCOUNT_CODE
                else -> {
                    Log.w(LOG_TAG, "Can not find environment type :$environment")
                    DEV_ACCOUNT_CODE
                }
            }
            setAccountCode(accountCode)
            // set app package name
            setContentCustomDimension1(context.packageName)
            // set title of video
            setContentTitle(initialStreamInfo.streamName)

            // Sets the live flag, the play-mode dimension and the resource URL from the stream.
            // The source block below may overwrite the live flag and the title set just above.
            applyStreamInfo(initialStreamInfo)

            // Dimension 2 holds the version name followed by the version code in parentheses; for
            // example, name 1.4 with code 27 gives "1.4(27)". If the package lookup throws, the
            // dimension stays unset and only an error is logged.
            try {
                val packageInfo: PackageInfo =
                    context.packageManager.getPackageInfo(context.packageName, 0)

                // longVersionCode is only available from API 28
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setContentCustomDimension2(packageInfo.versionName + "(" + packageInfo.longVersionCode + ")")
                } else {
                    setContentCustomDimension2(packageInfo.versionName + "(" + packageInfo.versionCode + ")")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(LOG_TAG, "Can't get app version and code", e)
            }

            // When a source is present, its values override earlier ones: setContentIsLive
            // replaces the flag from applyStreamInfo, and contentTitle replaces the stream-name
            // title. A null source only logs a warning.
            source?.also {
                setContentCustomDimension6(it.entityId)
                setContentCustomDimension16(it.eventId)
                setContentCustomDimension8(it.clubId)
                setContentCustomDimension5(it.clubName)
                setContentCustomDimension20(it.teamId)
                setContentCustomDimension14(it.teamName)
                setContentCustomDimension12(it.systemId)
                setContentCustomDimension15(it.systemName)
                setContentCustomDimension19(it.entityType?.analyticValue)
                setContentCustomDimension9(it.sportType)
                setContentCustomDimension13(it.tenant)
                setContentCustomDimension16(it.eventId)
                setContentCustomDimension17(it.categoryName)

                setContentIsLive(it.isLive)
                setContentTitle(it.contentTitle)

                // Username and user type are set only when userData is present; otherwise the user
                // fields keep their defaults.
                it.userData?.let { userData: UserAnalyticsDataSource ->
                    setUsername(userData.userId)
                    setUserType(userData.userType!!.analyticValue)
                }
            } ?: run { Log.w(LOG_TAG, "AnalyticsDataSource is null") }
        }
    }

    /**
     * Overwrites the live flag directly in options, so the last call wins over both init and
     * applyStreamInfo.
     */
    fun withLive(isLive: Boolean): YouboraConfigurator {
        options.contentIsLive = isLive

        return this
    }

    /**
     * HD and HIGHLIGHT both map to "HD" and PANORAMIC maps to "Pano". A null mode or any other
     * mode writes null into dimension 7.
     */
    fun withPlayMode(mode: PlayMode?): YouboraConfigurator {
        val dimension7: String? = when (mode) {
            PlayMode.HD, PlayMode.HIGHLIGHT -> "HD"
            PlayMode.PANORAMIC -> "Pano"
            else -> null
        }

        options.setContentCustomDimension7(dimension7)

        return this
    }

    /**
     * The live flag is applied only when videoType is non-null; otherwise options keep their
     * default. The stream URI is always stored as the content resource string.
     */
    private fun applyStreamInfo(streamInfo: StreamSession) {
        streamInfo.videoType?.let {
            withLive(streamInfo.isLive)
        }

        withPlayMode(streamInfo.mode)
        options.contentResource = streamInfo.uri.toString()
    }
}
