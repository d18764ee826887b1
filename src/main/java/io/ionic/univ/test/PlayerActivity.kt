/*
 * Shows a video player fragment for one event, whose details (ids, stream URIs, sport, media type,
 * session credentials, ad URLs) arrive as string extras on the launching intent. onCreate opens
 * the SDK session from the token and signature extras and ties the orientation helper to the root
 * view. After that, init runs on every onStart and on every configuration change. Each time, it
 * rebuilds the event item, reuses or adds the tagged player fragment, rewires the fragment's
 * listeners, attaches the ads plugin once, and fits the layout to the current orientation. The
 * fullscreen and close buttons force an orientation, and that change returns through
 * onConfigurationChanged into init.
 */
package io.ionic.univ.test

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.syvonex.adsplayer.plugin.AdsPlugin
import com.syvonex.adsplayer.plugin.model.TimeAdTrigger
import com.syvonex.adsplayer.plugin.model.VideoAd
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.auth.Auth
import com.syvonex.core.environment.BackendEnvironment
import com.syvonex.core.environment.SyvonexEnvironment
import com.syvonex.core.model.Failure
import com.syvonex.core.model.SportType
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.ClippingListener
import com.syvonex.playerui.CloseActionListener
import com.syvonex.playerui.FullScreenActionListener
import com.syvonex.playerui.OnFinishListener
import com.syvonex.playerui.PlayerFragment
import com.syvonex.playerui.PlayerUIFactory
import com.syvonex.playerui.model.DefaultPlayerUIAnalyticsDataSource
import com.syvonex.playerui.model.EventItem
import com.syvonex.playerui.model.EventStatus
import com.syvonex.playerui.model.PlayerUIAnalyticsDataSource
import com.syvonex.playerui.model.SupportInformation
import com.syvonex.playerui.model.UiConfiguration
import com.syvonex.playerui.model.UpdateScreenModeRequest
import com.syvonex.playerui.utils.PlayerUtils

import java.util.Date

import kotlinx.android.synthetic.main.activity_event.*

class PlayerActivity : AppCompatActivity(), OnFinishListener {

    // Only init sets this: it is true when the media type extra is exactly "event". getIsLive
    // makes the same test to pick the event status.
    private var isLive: Boolean = false
    // Stays null until the first init, which sets it through setUpPreRolls. Because it is then
    // non-null, later inits do not build the plugin again, and onDestroy releases it.
    private var adsPlugin: AdsPlugin? = null
    // Late-initialised because it is first assigned in init, before it is passed to
    // PlayerUIFactory.
    private lateinit var analytics: PlayerUIAnalyticsDataSource
    private var eventClip: EventClip? = null
    // Holds the fragment found by tag or freshly created in init. configPlayerOnStart and
    // AdsPlugin.create both read it with a non-null assertion, so init must fill it first.
    private var playerFragment: PlayerFragment? = null
    private var orientationHelper: OrientationHelper = OrientationHelper()
    private var adsUrl: String=""
    private var midAdsUrl: String = ""
    private var extraId: String=""
    // Holds a count of seconds as text. setUpPreRolls appends "000" to it to get the mid-roll
    // trigger value.
    private var midAdsTime: String="0"
    private var hdUri: String=""
    private var panoUri: String=""
    private var highUri: String=""
    private  var sport: String=""
    private  var mediaType: String ="";
    private  var mediaTitle: String ="";
    private var eventItem: EventItem = EventItem(
        "123123123",
        sport = SportType.FUTSAL,
        startDate = Date("2020/05/27 23:04:27"),
        endDate = Date("2020/05/28 00:04:27"),
        status = EventStatus.VOD,
        hdEvent = Uri.parse(hdUri),
        panoEvent = Uri.parse(panoUri),
        highlightEvent = Uri.parse(highUri),
        title = "Title here"
    )

    companion object {
        private const val TAG = "EventActivity"
        private const val EXTRA_EVENT_CLIP = "extra_event_clip"
        private const val EXTRA_EVENT_ITEM = "extra_event_item"
        private const val EXTRA_PLAYER_TITLE = "EXTRA_PLAYER_TITLE"
     // Builds a launch intent carrying a clip and a title. onCreate reads the clip back into
     // eventClip under the same key.
     fun createIntent(context: Context, clip: EventClip, playerTitle: String) : Intent {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(EXTRA_EVENT_CLIP, clip)
            intent.putExtra(EXTRA_PLAYER_TITLE, playerTitle)
            return intent
        }

        // Builds a launch intent carrying an event item and a title under the item and title keys.
        fun createIntent(context: Context, event: EventItem, playerTitle: String): Intent {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(EXTRA_EVENT_ITEM,  event)
            intent.putExtra(EXTRA_PLAYER_TITLE, playerTitle)
            return intent
        }
    }


    // onCreate replaces this default with the title extra, and configPlayerOnStart copies it into
    // the activity title.
    private var playerTitle : String = "Event title from ionic"
    private var token: String = ""
    private var signature: String = ""

    // Serves as both the log tag and the fragment tag. init looks the player fragment up by this
    // tag, so changing it would stop an existing fragment from being found.
    private val logTag = "PermissionStorage"
    // Passed to the player fragment in configPlayerOnStart, so clip progress and failures surface
    // here as log lines and toasts.
    private val clippingListener = object : ClippingListener {
        override fun clipCreationStarted(clip: EventClip) {
            Log.i(logTag, "clipCreationStarted")
        }

        override fun failedToRequestClipCreation(error: Failure) {
            error.rawException.printStackTrace()
            Log.i(logTag, "failedToRequestClipCreation")
            // Only a server failure carries a server message and code. Those are shown in the
            // toast and logged, while every other failure gets a generic toast.
            if (error is Failure.ServerFailure) {
                Toast.makeText(this@PlayerActivity, "failedToRequestClipCreation=" + error.error.message, Toast.LENGTH_LONG).show()
                Log.e(logTag, "failedToRequestClipCreation errorCode = " + error.error.code)
                val code = error.error.code
                if (code != null && code == 2016) {

                } else if (code != null) {
                    code.toInt()
                }
            } else {
                Toast.makeText(this@PlayerActivity, "Error occurred while clipping", Toast.LENGTH_LONG)
                    .show()
            }
        }

        // Runs when a clip has been created, and only logs the clip and tells the user.
        override fun clippingFinished(clip: EventClip) {
            Log.i(logTag, "clippingFinished $clip")
            Toast.makeText(this@PlayerActivity, "Clip creation finished", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Permissions are only checked and logged here, then the SDK environment and session are
        // set before any layout or player code runs.
        super.onCreate(savedInstanceState)
        setupPermissions();
        initialiseSDK();

        // 1) TITLE
        val titleExtra = getIntent().getStringExtra("EXTRA_PLAYER_TITLE")

        setContentView(R.layout.activity_event)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        Log.i(logTag, "PlayerUI Lib version = 2.0.0")
        // The helper needs the root view from the layout, so it must come after setContentView.
        orientationHelper.init(this, root)
        intent?.let {
            eventClip = it.getParcelableExtra(EXTRA_EVENT_CLIP)
            playerTitle = titleExtra!!;
        }

    }


    // Checks storage read and write permission and only logs when one is not granted. No
    // permission request is made.
    private fun setupPermissions() {

        val readPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        val writePermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "Permission to read external storage denied")

        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            Log.i(logTag, "Permission to write external storage denied")

        }

    }


    private fun initialiseSDK() {
        // Points the SDK at the production backend and opens the session with the token and
        // signature extras. Both extras must be present, or the non-null assertions throw.
        SyvonexEnvironment.getInstance().environment = BackendEnvironment.PRODUCTION
        Auth.getInstance()
            .setSession(getIntent().getStringExtra("EXTRA_TOKEN")!!, getIntent().getStringExtra("EXTRA_SIGNATURE")!!)
    }

    override fun onStart() {
        super.onStart()
        // Builds or reattaches the player for the orientation in effect when the activity becomes
        // visible.
        init(resources.configuration)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the lifecycle observer that setUpPreRolls added before destroying the plugin,
        // and does nothing if no plugin was created.
        adsPlugin?.let {
            lifecycle.removeObserver(it.lifeCycleObserver)
            it.destroy()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A fullscreen or close action that forces an orientation lands here and runs the whole
        // init again for the new configuration.
        init(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Makes the action bar's up arrow behave like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {

                false
            }
        }

    // The player fragment calls this through setOnFinishListener when it asks the activity to
    // close.
    override fun onFinishRequested() {
        Log.e(logTag, "Error occurred. onFinishRequested")
        finish()
    }

    // Reads every required extra with a non-null assertion, so a missing token, signature, URI,
    // sport, media type or title extra throws here.
    private fun init(newConfig: Configuration) {
        // Passed data
        token = getIntent().getStringExtra("EXTRA_TOKEN")!!
        signature = getIntent().getStringExtra("EXTRA_SIGNATURE")!!

        hdUri =   getIntent().getStringExtra("EXTRA_PLAYER_HD_URI")!!
        panoUri = getIntent().getStringExtra("EXTRA_PLAYER_PANO_URI")!!
        highUri = getIntent().getStringExtra("EXTRA_PLAYER_HIGH_URI")!!
        sport =   getIntent().getStringExtra("EXTRA_SPORT_TYPE")!!
        mediaType = getIntent().getStringExtra("EXTRA_MEDIA_TYPE")!!
        mediaTitle = getIntent().getStringExtra("EXTRA_PLAYER_TITLE")!!
        isLive = (mediaType == "event")

        // The menu (info) button and the clips button are what the two configurations set apart.
        val commonConfig = UiConfiguration(
            showPlayerMenu = false,
            enableClipping = true,
            defaultPlayMode = PlayMode.HD
        )
        val premiumConfig = UiConfiguration(
            showPlayerMenu = true,
            enableClipping = false,
            defaultPlayMode = PlayMode.HD
        )
        val supportInfo = SupportInformation()


        // Takes the player id when that extra is present and non-empty, and falls back to the
        // EXTRA_ID extra otherwise.
        if(getIntent().getStringExtra("EXTRA_PLAYER_ID") != "" && getIntent().getStringExtra("EXTRA_PLAYER_ID") != null ){
            extraId = getIntent().getStringExtra("EXTRA_PLAYER_ID")!!
        }else{
            extraId = getIntent().getStringExtra("EXTRA_ID")!!
        }

        // Rebuilt on every init from the current extras. The dates are fixed values, the status
        // comes from the media type, and the sport comes from the sport text.
        val eventItem =  EventItem(
            eventId = extraId,
            sport = getSport(sport),
            startDate = Date("2020/05/27 23:04:27"),
            endDate = Date("2020/05/28 00:04:27"),
            status = getIsLive(mediaType),
            hdEvent = Uri.parse(hdUri),
            panoEvent = Uri.parse(panoUri),
            highlightEvent = Uri.parse(highUri),
            title = getIntent().getStringExtra("EXTRA_PLAYER_TITLE")!!

        )
        Log.i("MEDIATYPE", mediaType)
        analytics = getDataSource()
        // Reuses a fragment that is already attached under the tag, so repeated init calls on
        // start or rotation do not add a second player.
        playerFragment = supportFragmentManager.findFragmentByTag(logTag) as PlayerFragment?
        if (playerFragment == null) {

            // Uses the premium configuration unless the media type is "user_clip", the token is
            // "tokenfalse" or the player id extra is "". A missing (null) player id is not equal
            // to "", so it still counts toward premium.
            playerFragment = if(mediaType != "user_clip" && token != "tokenfalse" && getIntent().getStringExtra("EXTRA_PLAYER_ID") != ""){
                if(mediaType == "user_clip"){
                    Log.e(logTag, "Missing item for playing. Can't create PlayerFragment")
                    Toast.makeText(this, "Missing item for playing. Can't create PlayerFragment", Toast.LENGTH_LONG).show()
                    return
                }
                PlayerUIFactory.createPlayer(eventItem, analytics, premiumConfig, supportInfo)
            }else{
                PlayerUIFactory.createPlayer(eventItem, analytics, commonConfig, supportInfo)
            }

            // The fragment is added under the same tag that the lookup above uses.
            // commitAllowingStateLoss lets this commit run even after the state has been saved.
            supportFragmentManager.beginTransaction()
               .add(com.univtec.cortulua.app.R.id.playerFrame, playerFragment!!, logTag)
               .commitAllowingStateLoss()
        }
        // Runs on every init, including when the fragment is reused, so its listeners and close
        // action always match the current orientation.
        configPlayerOnStart(playerFragment!!, newConfig)

        // Sets up ads only on the first init. Later starts and rotations keep the existing plugin
        // and its ad list.
        if (adsPlugin == null) {
            setUpPreRolls()
        }

        // Portrait shows the action bar and the side views; any other orientation hides both.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            supportActionBar?.show()
            initVerticalMode()
        } else {
            supportActionBar?.hide()
            initHorizontalMode()
        }

        // Copies the size that PlayerUtils computes for this configuration onto the player frame's
        // existing layout params.
        val layoutParams = playerFrame.layoutParams
        val newLayoutParams = PlayerUtils.getPlayerConstraintLayoutParams(this@PlayerActivity, newConfig)
        layoutParams.height = newLayoutParams.height
        layoutParams.width = newLayoutParams.width
    }

    private fun getDataSource(): PlayerUIAnalyticsDataSource {
        // The analytics source is keyed by the tenant extra.
        return DefaultPlayerUIAnalyticsDataSource(tenant = getIntent().getStringExtra("EXTRA_PLAYER_TENANT"))
    }

    // Maps the media type to an event status: "event" gives LIVE and any other text gives VOD.
    private fun getIsLive(typeVideo: String) : EventStatus {
        if (typeVideo == "event") {
            return EventStatus.LIVE;
        }
        return EventStatus.VOD;
    }

    // Matches the sport text case-insensitively, so "futsal" becomes "FUTSAL" and maps to
    // SportType.FUTSAL. Some keys differ from their enum names, for example "ICEHOCKEY" maps to
    // HOCKEY and "GYMNASTICS" maps to GYMNASTIC.
    private fun getSport(sport: String) : SportType {
        when (sport.toUpperCase()) {
            "SOCCER" -> return SportType.SOCCER;
            "BASKETBALL" -> return SportType.BASKETBALL;
            "LACROSSE" -> return SportType.LACROSSE;
            "SNOOKER" -> return SportType.SNOOKER;
            "BASEBALL" -> return SportType.BASEBALL;
            "VOLLEYBALL" -> return SportType.VOLLEYBALL;
            "OTHER" -> return SportType.OTHER;
            "RUGBY" -> return SportType.RUGBY;
            "GYMNASTICS" -> return SportType.GYMNASTIC;
            "FIELD_HOCKEY" -> return SportType.FIELD_HOCKEY;
            "HANDBALL" -> return SportType.HANDBALL;
            "AMERICANFOOTBALL" -> return SportType.AMERICAN_FOOTBALL;
            "ICEHOCKEY" -> return SportType.HOCKEY;
            "BEACHVOLLEYBALL" -> return SportType.BEACH_VOLLEYBALL;
            "ROLLERHOCKEY" -> return SportType.ROLLER_HOCKEY;
            "FUTSAL" -> return SportType.FUTSAL;
            "WRESTLING" -> return SportType.WRESTLING;
            "UNSUPPORTED" -> return SportType.UNSUPPORTED;
            else -> {
                // Any unrecognised sport, including an empty string, falls back to OTHER.
                return SportType.OTHER;
            }
        }
    }



    private fun configPlayerOnStart(playerFragment: PlayerFragment, config: Configuration) {
        //Init actions, logo here
        title = playerTitle
        playerFragment.setTopLeftLogo(resources.getDrawable(R.drawable.logo_login_option))
        playerFragment.setTopRightLogo(resources.getDrawable(R.drawable.logo_login_option))

        playerFragment.setOnFinishListener(this)
        playerFragment.setClippingListener(clippingListener)
        // The fullscreen button forces landscape, and the exit-fullscreen request forces portrait.
        // The resulting configuration change rebuilds the layout through init.
        playerFragment.enableFullscreenAction(object : FullScreenActionListener {
            override fun onClicked(updateScreenModeRequest: UpdateScreenModeRequest) {
                if(updateScreenModeRequest == UpdateScreenModeRequest.MAKE_FULLSCREEN) {
                    orientationHelper.forceOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                } else {
                    orientationHelper.forceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
            }
        })

        // The close button exists only in landscape. It forces portrait and then goes back, while
        // in portrait the close action is cleared with null.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerFragment.enableCloseAction(object : CloseActionListener {
                override fun onClicked() {
                    PxCustomAdapter.closePlayerPx(PxCustomAdapter.supercall)
                    orientationHelper.forceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    onBackPressed()
                }
            })
        } else {
            playerFragment.enableCloseAction(null)
        }
    }

    private fun initHorizontalMode() {
        // In landscape the side items are hidden so the player can take the screen.
        additional_items.visibility = View.GONE
    }

    private fun initVerticalMode() {
        additional_items.visibility = View.VISIBLE
    }

    // Builds the plugin on the player fragment and registers it as a lifecycle observer. It then
    // installs a pre-roll at trigger 0 and a mid-roll whose trigger is the mid time followed by
    // "000". For example, "30" becomes 30000 and "0" becomes 0. A missing pre-roll or mid-roll URL
    // extra becomes an empty string, but the mid time extra must be present.
    private fun setUpPreRolls() {

        if (adsPlugin == null) {

            adsUrl = if (getIntent().getStringExtra("EXTRA_ADS_URL") != null) getIntent().getStringExtra("EXTRA_ADS_URL")!! else "";
            midAdsUrl = if(getIntent().getStringExtra("EXTRA_MID_ADS_URL") != null) getIntent().getStringExtra("EXTRA_MID_ADS_URL")!! else "";
            midAdsTime = getIntent().getStringExtra("EXTRA_MID_TIME")!!
            // Needs playerFragment to be set, which init guarantees by calling this only after the
            // fragment is created or found.
            adsPlugin = AdsPlugin.create(this, playerFragment!!)
            adsPlugin?.let { adsPlugin ->
                lifecycle.addObserver(adsPlugin.lifeCycleObserver)
                adsPlugin.videoAds = listOf(
                    VideoAd(adsUrl, TimeAdTrigger(0L)),
                    VideoAd(midAdsUrl, TimeAdTrigger((midAdsTime + "000").toLong()))
                )
            }
        }
    }
}
