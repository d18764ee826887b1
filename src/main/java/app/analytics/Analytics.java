/*
 * Builds Mixpanel event properties and sends events, with string constants naming the event types,
 * property keys and values. PropertiesBuilder wraps a fresh JSONObject, and each with-method adds
 * one key and returns the same builder so calls can chain. getProperties hands that object to
 * track. A JSONException from put is only logged and the chain goes on, so the resulting
 * properties can lack that key.
 */
package app.analytics;

import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.sdk.PlayMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics to Mixpanel.
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    static final String EVENT_SDK_STARTED = "SDKStarted";
    static final String EVENT_MOTION_STATE_CHANGED = "MotionStateChanged";
    static final String EVENT_WATCHED_HD = "PlayerTimeWatchedHD";

    static final String EVENT_WATCHED_PANO = "PlayerTimeWatchedPano";
    static final String PROP_MOTION_ENABLED = "MotionEnabled";
    static final String PROP_STREAM_TYPE = "StreamType";
    static final String PROP_VIDEO_TYPE = "VideoType";
    static final String PROP_SECONDS = "Seconds";
    static final String PROP_SDK_VERSION = "Android SDK Version";
    static final String PROP_TIMEZONE = "Timezone";
    static final String VALUE_PANO = "Pano";
    static final String VALUE_LIVE = "Live";
    static final String VALUE_VOD = "VOD";
    static final String VALUE_HD = "HD";

    /**
     * Maps HD to "HD" and PANORAMIC to "Pano", and any other mode to "Undefined". A null mode
     * throws NullPointerException at the switch.
     */
    static String streamTypeName(PlayMode mode) {
        switch (mode) {
            case HD:
                return VALUE_HD;
            case PANORAMIC:
                return VALUE_PANO;
            default:
                return "Undefined";
        }
    }

    /**
     * A null properties object sends the event through the one-argument track overload, so it
     * carries no properties.
     */
    public static void track(MixpanelAPI mixpanel, String event, JSONObject properties) {
        if (properties == null) {
            mixpanel.track(event);
        } else {
            mixpanel.track(event, properties);
        }
    }

    public static final class PropertiesBuilder {
        private final JSONObject properties;

        public PropertiesBuilder() {
            this.properties = new JSONObject();
        }

        /**
         * Returns the builder's own object, not a copy, so later with-calls still change what a
         * caller already holds.
         */
        public JSONObject getProperties() {
            return properties;
        }

        public PropertiesBuilder withSeconds(long seconds) {
            try {
                properties.put(PROP_SECONDS, seconds);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for duration:" + seconds);
            }
            return this;
        }

        public PropertiesBuilder withMotionEnabled(boolean motionEnabled) {
            try {
                properties.put(PROP_MOTION_ENABLED,
                        motionEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel. motionEnabled:" + motionEnabled);
            }
            return this;
        }

        /**
         * The stored value is the label from streamTypeName, so only HD and PANORAMIC give a named
         * stream type.
         */
        public PropertiesBuilder withStreamType(PlayMode streamMode) {
            try {
                properties.put(PROP_STREAM_TYPE,
                        streamTypeName(streamMode));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for mode:" + streamMode.name());
            }
            return this;
        }

        /**
         * A null videoType makes JSONObject.put remove the key rather than store a null value.
         */
        public PropertiesBuilder withVideoType(String videoType) {
            try {
                properties.put(PROP_VIDEO_TYPE, videoType);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Cant create property for Mixpanel for videoType:" + videoType);
            }
            return this;
        }
    }
}
