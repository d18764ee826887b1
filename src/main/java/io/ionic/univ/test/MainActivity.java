/*
 * Starts the Capacitor bridge for the app. It logs a message, runs the base onCreate, then passes
 * init the extra plugins to register, FacebookLogin and PxCustomAdapter, so web code can call
 * them.
 */
package io.ionic.univ.test;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.community.facebooklogin.FacebookLogin;
import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("from_android","desde mainActivity de android");
        super.onCreate(savedInstanceState);
        // The double-brace block builds an anonymous ArrayList subclass whose instance initializer
        // adds the plugin classes.
        this.init(savedInstanceState, new ArrayList<Class<? extends Plugin>>() {{
            // Additional plugins you've installed go here
            add(FacebookLogin.class);
            add(PxCustomAdapter.class);
        }});
    }

}
