/*
 * Resolves the backend URL and project id for whichever BackendEnvironment the given Environment
 * reports at the moment of each access. Project ids are read from string resources into companion
 * fields when the first instance is built, and every later instance in the process reuses them.
 */
package com.syvonex.core.networking

import android.content.Context
import com.syvonex.core.R
import com.syvonex.core.environment.BackendEnvironment
import com.syvonex.core.environment.Environment

class ApiHelperImpl(context: Context, private val environment: Environment) : ApiHelper {

    companion object {
        private const val TAG = "ApiHelperImpl"

        protected const val PRODUCTION_URL = "https://sb.prod.syvonex.tv/"
        protected const val DEVELOPMENT_URL = "https://sb.dev.syvonex.tv/"
        protected const val STAGING_URL = "https://sb.stage.syvonex.tv/"

        /**
         * These stay null until the first instance runs initConstants; the !! in projectId relies
         * on that.
         */
        private var DEVELOPMENT_PROJECT_ID: String? = null
        private var STAGING_PROJECT_ID: String? = null
        private var PRODUCTION_PROJECT_ID: String? = null

        private fun initConstants(context: Context) {
            // Checking only the development id is enough because all three are assigned together;
            // contexts passed to later instances are ignored.
            if (DEVELOPMENT_PROJECT_ID == null) {

                DEVELOPMENT_PROJECT_ID = context.getString(R.string.syvonex_sdk_project_id_dev)
                STAGING_PROJECT_ID = context.getString(R.string.syvonex_sdk_project_id_stage)
                PRODUCTION_PROJECT_ID = context.getString(R.string.syvonex_sdk_project_id_prod)
            }
        }
    }


    init {
        initConstants(context)
    }

    override val baseUrl: String
        get() {
            // Evaluated on each access, so it follows the current value of
            // environment.environment. The system property syvonex.baseUrl, unset by default,
            // points every service at another backend such as http://127.0.0.1:8080/.
            return System.getProperty("syvonex.baseUrl") ?: when (environment.environment) {
                BackendEnvironment.PRODUCTION -> PRODUCTION_URL
                BackendEnvironment.DEVELOPMENT -> DEVELOPMENT_URL
                BackendEnvironment.STAGING -> STAGING_URL
            }
        }

    override val currentServerType: BackendEnvironment
        get() {
            return environment.environment
        }

    override val projectId: String
        get() {
            // The when has no else branch, so it must cover every BackendEnvironment constant, and
            // adding one needs a branch here and in baseUrl; the syvonex.baseUrl property does not
            // affect the project id.
            return when (environment.environment) {
                BackendEnvironment.PRODUCTION -> PRODUCTION_PROJECT_ID!!
                BackendEnvironment.DEVELOPMENT -> DEVELOPMENT_PROJECT_ID!!
                BackendEnvironment.STAGING -> STAGING_PROJECT_ID!!
            }
        }
}
