/*
 * Implements HttpService by delegating to a single ServiceGenerator held in the companion and
 * shared by all instances. The first instance builds it with an X-Appid header set to the app's
 * package name. Each instance keeps its own Environment, ApiHelper and AuthInfoProvider and passes
 * them on each createService call, so the setters affect only services created afterwards.
 */
package com.syvonex.core.networking

import android.content.Context
import com.syvonex.core.auth.Auth
import com.syvonex.core.auth.AuthInfoProvider
import com.syvonex.core.environment.Environment
import com.syvonex.core.environment.SyvonexEnvironment

class SyvonexHttpService @JvmOverloads constructor(private val context: Context,
                           private var environment: Environment = SyvonexEnvironment.getInstance(),
                           private var authInfoProvider: AuthInfoProvider = Auth.getInstance()) : HttpService {

    companion object {
        private lateinit var serviceGenerator: ServiceGenerator
        private var isDebug = false
        private var projectSecurityHeader: Map<String, String>? = null

        private fun initServiceGenerator(context: Context) {
            // projectSecurityHeader serves as the initialized flag, so the generator is built once
            // per process.
            if (projectSecurityHeader == null) {
                val packageName = context.applicationInfo.packageName
                projectSecurityHeader = mutableMapOf(Pair("X-Appid", packageName))

                serviceGenerator = ServiceGenerator(projectSecurityHeader!!, isDebug)
            }

        }

        /**
         * Rebuilds the generator with the same header and the current isDebug; before any instance
         * exists it does nothing.
         */
        internal fun onConfigurationChanged() {
            if (projectSecurityHeader != null) {
                serviceGenerator = ServiceGenerator(projectSecurityHeader!!, isDebug)
            }
        }
    }

    private var apiHelper: ApiHelper

    init{
        apiHelper = ApiHelperImpl(context, environment)
        initServiceGenerator(context)
    }

    fun setEnvironment(environment: Environment){
        this.environment = environment
        apiHelper = ApiHelperImpl(context, environment)
    }

    fun setAuthInfoProvider(authInfoProvider: AuthInfoProvider){
        this.authInfoProvider = authInfoProvider
    }

    /**
     * allowNulls chooses the Gson that serializes nulls.
     */
    override fun <S> createService(serviceClass: Class<S>, headers: Map<String, String>?, allowNulls: Boolean, withHeaders: Boolean): S {
        return serviceGenerator
                .createService(apiHelper, serviceClass, authInfoProvider, withHeaders, headers, CustomGsonConverter.getCustomDataConverter(allowNulls))
    }

}
