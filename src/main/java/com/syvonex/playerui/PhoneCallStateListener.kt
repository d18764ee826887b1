package com.syvonex.playerui

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.annotation.CallSuper
import java.util.Date

/**
 * The implementation of [PhoneStateListener] which also allows to use call data.
 *  */
internal open class PhoneCallStateListener : PhoneStateListener() {

    /**
     * Repeated callbacks with an unchanged state are dropped before any hook runs.
     */
    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        if (lastState == state) {
            //No change, debounce extras
            return
        }

        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                wasRinging = true
                callStartDate = Date()
                lastNumber = incomingNumber
                onIncomingCall(incomingNumber, callStartDate)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                //Transition of ringing->offhook is pickup of phone and call start
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                when {
                    // RINGING straight to IDLE, with no OFFHOOK in between, counts as a missed
                    // call.
                    lastState == TelephonyManager.CALL_STATE_RINGING -> {
                        //Ring but no pickup-  a miss
                        onMissedCall(lastNumber, callStartDate)
                    }
                    // wasRinging is cleared below, so only the call that rang reports onCallEnded.
                    wasRinging -> {
                        //Ring but pickup just phone idle
                        onCallEnded(lastNumber, callStartDate)
                    }
                    else -> {
                        //Nothing special happened
                    }
                }
                wasRinging = false
            }
            else -> {
                //Nothing special happened
            }
        }

        // Updated after dispatch so the branches above compare against the previous state.
        lastState = state
    }

    @CallSuper
    protected open fun onIncomingCall(number: String?, started: Date?) {
        //To override
    }

    @CallSuper
    protected open fun onCallEnded(number: String?, started: Date?) {
        // To override
    }

    @CallSuper
    protected open fun onMissedCall(number: String?, started: Date?) {
        // To override
    }

    /**
     * Kept in the companion, so these values are shared by all instances for the life of the
     * process.
     */
    companion object {
        private var lastNumber: String? = null
        private var callStartDate: Date? = null
        private var lastState = TelephonyManager.CALL_STATE_IDLE
        private var wasRinging = false
    }
}
