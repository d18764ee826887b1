/*
 * Capacitor plugin that turns a web-layer request into a launch of PlayerActivity. callPlayer
 * reads the call's "video" object and its nested "content" object, copies their fields into Intent
 * extras and starts the activity. The latest call is kept in the static supercall. closePlayerPx
 * resolves whatever call it receives with {"value": "Close"}.
 */
package io.ionic.univ.test;

import android.content.Intent;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import org.json.JSONException;
import org.json.JSONObject;

@NativePlugin
public class PxCustomAdapter extends Plugin {

    /**
     * Set before any key is read, so it holds the latest call even when that call is then rejected
     * for a missing key.
     */
    public static PluginCall supercall;

    /**
     * Opens the player for the call's video; a missing key rejects the call and starts no player.
     */
    @PluginMethod
    public void callPlayer(PluginCall call) {
        try {
            openPlayer(call);
        } catch (JSONException e) {
            call.reject(e.getMessage());
        }
    }

    private void openPlayer(PluginCall call) throws JSONException {

        supercall = call;

        // Every key read below must be present, "video" included, or JSONException is thrown
        // before the player starts.
        JSONObject obj = call.getData().getJSONObject("video");
        JSONObject content_obj = obj.getJSONObject("content");

        Log.i("variable content",content_obj.getString("HLSStream"));
        Log.i("variable",obj.getClass().getName());

        // getString on a key holding an object returns that object's JSON text, so this logs the
        // whole content object.
        Log.i("variable",obj.getString("content"));

        Intent myIntent = new Intent(getContext(), PlayerActivity.class);

        // call.getString yields null when token or signature is absent, so these two extras may be
        // null, unlike the JSON reads around them, which throw.
        myIntent.putExtra("EXTRA_TOKEN", call.getString("token"));
        myIntent.putExtra("EXTRA_SIGNATURE", call.getString("signature"));

        myIntent.putExtra("EXTRA_PLAYER_TITLE", obj.getString("title"));
        myIntent.putExtra("EXTRA_PLAYER_TENANT", obj.getString("tenant"));

        myIntent.putExtra("EXTRA_MEDIA_TYPE", obj.getString("media_type"));

        myIntent.putExtra("EXTRA_ADS_URL", content_obj.getString("preRoll"));
        myIntent.putExtra("EXTRA_MID_ADS_URL", content_obj.getString("midRoll"));
        // getString converts a numeric JSON value to its string form, so the interval always
        // travels as a String extra.
        myIntent.putExtra("EXTRA_MID_TIME", content_obj.getString("midRollInterval"));

        myIntent.putExtra("EXTRA_PLAYER_ID", obj.getString("reference_id"));
        myIntent.putExtra("EXTRA_ID", obj.getString("id"));

        myIntent.putExtra("EXTRA_PLAYER_HD_URI", content_obj.getString("HLSStream"));
        myIntent.putExtra("EXTRA_PLAYER_PANO_URI", content_obj.getString("PanoStream"));
        myIntent.putExtra("EXTRA_PLAYER_HIGH_URI", content_obj.getString("Highlights"));
        myIntent.putExtra("EXTRA_SPORT_TYPE", content_obj.getString("sportType"));

        // On success the call is neither resolved nor rejected here. It stays pending until
        // closePlayerPx is called with it.
        getContext().startActivity(myIntent);

    }

    public static void closePlayerPx(PluginCall call) throws JSONException {

        JSObject ret = new JSObject();
        ret.put("value",  "Close");
        call.resolve(ret);
    }
}
