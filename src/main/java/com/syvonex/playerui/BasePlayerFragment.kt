/*
 * Base player fragment that stores the listeners callers register, routes observer subscriptions
 * and lets one plugin at a time hold a blocking-operation permission. Time observers go to the
 * timeline each subclass supplies, action observers to actionObservers, and permission-release
 * observers to blockingPermissions. onCreate fetches the connectivity service that isOffline
 * reads. onDestroyView drops every subscription, so observers must subscribe again for a new view.
 * onDestroy clears the service and destroys the plugin host.
 */
package com.syvonex.playerui

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.ViewGroup
import com.syvonex.core.player.Action
import com.syvonex.core.player.BlockingPermissionObserver
import com.syvonex.core.player.IActionObserver
import com.syvonex.core.player.IObservationToken
import com.syvonex.core.player.IPlugin
import com.syvonex.core.player.ITimeObserver
import com.syvonex.core.player.MissingAccessException
import java.lang.ref.SoftReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

abstract class BasePlayerFragment : PlayerFragment() {

    protected abstract fun getTimeline(): ProgressNotifier

    var controls: PlayerControlsPresenter? = null

    var fullScreenListener: FullScreenActionListener? = null

    var closeListener: CloseActionListener? = null

    var container: ViewGroup? = null

    /**
     * Holds the plugin that has the blocking-operation permission; it is non-null while some
     * plugin holds it, and only the request and release methods change it.
     */
    var pluginRef: SoftReference<IPlugin>? = null
        private set

    private var connectivityManager: ConnectivityManager? = null

    var finishListener: OnFinishListener? = null

    var clippingListener: ClippingListener? = null
        private set

    val actionObservers = ActionObserverHub()

    private val blockingPermissions = BlockingPermissionHub()

    /**
     * Built on the first read of pluginHost; onDestroy reads it, so a host is created then even if
     * nothing used it before.
     */
    private val pluginReceiver: Lazy<LockPlugin> = lazy {
        MockPlugin(this)
    }


    protected val pluginHost: LockPlugin
        get() = pluginReceiver.value

    /**
     * Set's listener of player events
     */
    override fun setOnFinishListener(listener: OnFinishListener?) {
        finishListener = listener
    }

    override fun setClippingListener(listener: ClippingListener?) {
        clippingListener = listener
    }

    /**
     * A null listener disables the min/max button; if controls is still null, only the listener is
     * stored.
     */
    override fun enableFullscreenAction(listener: FullScreenActionListener?) {
        fullScreenListener = listener
        controls?.setMinMaxEnabled(listener != null)
    }

    override fun enableCloseAction(listener: CloseActionListener?) {
        closeListener = listener
        controls?.setBackButtonEnabled(listener != null)
    }


    override fun observeOnTimeUpdates(observer: ITimeObserver): IObservationToken {
        return getTimeline().addObserver(observer)
    }

    override fun observeOnAction(observer: IActionObserver, action: Action): IObservationToken {
        return actionObservers.subscribe(observer, action)
    }

    override fun observeOnBlockingPermission(observer: BlockingPermissionObserver): IObservationToken {
        return blockingPermissions.subscribe(observer)
    }

    /**
     * Also reports offline when no manager is set (before onCreate or after onDestroy) or when
     * there is no active network.
     */
    @SuppressLint("MissingPermission")
    protected fun isOffline(): Boolean {
        return !(connectivityManager?.activeNetworkInfo?.isConnected ?: false)
    }

    /**
     * Granted only while no holder is recorded; the current holder may ask again without error,
     * and any other plugin gets MissingAccessException. The null check is repeated inside the lock
     * so two concurrent first requests cannot both take the permission.
     */
    override fun requestBlockingOperationPermission(operationHandler: IPlugin) {
        val plugin = pluginRef?.get()
        if (plugin != operationHandler)
            if (pluginRef == null)
                synchronized(this) {
                    if (pluginRef == null)
                        pluginRef = SoftReference(operationHandler)
                    else throw MissingAccessException()
                }
            else throw MissingAccessException()
    }

    /**
     * Only the current holder may release; any other plugin throws before observers are notified.
     */
    override fun releaseBlockingOperationPermission(operationHandler: IPlugin) {
        if (operationHandler == pluginRef?.get())

            pluginRef = null
        else throw MissingAccessException()
        val observers = blockingPermissions.observerList
        // Observers are notified on the main dispatcher, after the holder has been cleared.
        blockingPermissions.dispatchBlockingOperation(observers)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }


    /**
     * Clears each per-action list before the map itself, so a list still referenced elsewhere is
     * emptied too.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getTimeline().observerList.clear()
        val iterator = actionObservers.actionObservers.entries.iterator()
        synchronized(iterator) {
            while (iterator.hasNext()) {
                iterator.next().value.clear()
            }
        }
        actionObservers.actionObservers.clear()
        blockingPermissions.observerList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        connectivityManager = null
        pluginHost.destroy()

    }
}
