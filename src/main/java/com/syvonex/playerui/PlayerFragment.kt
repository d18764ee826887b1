/*
 * Abstract fragment base that joins Fragment, plugin receiving and the PlayerScreen contract, and
 * holds tag and version constants.
 */
package com.syvonex.playerui

import androidx.fragment.app.Fragment
import com.syvonex.core.player.IPlugin
import com.syvonex.core.player.UIPluginReceiver

/**
 * Player Fragment.
 */
abstract class PlayerFragment : Fragment(), UIPluginReceiver<IPlugin>, PlayerScreen {

    @Suppress("EmptyMethod")
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PlayerFragment"
        const val LIBRARY_VESION = "1.1.0"
        /**
         * Built from LIBRARY_VESION, giving "playeruiSDK/1.1.0".
         */
        const val GIT_SHA = "playeruiSDK/$LIBRARY_VESION"
    }

}
