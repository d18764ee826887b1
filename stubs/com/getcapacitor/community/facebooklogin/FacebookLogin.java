package com.getcapacitor.community.facebooklogin;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;

/**
 * Stand-in for the community Facebook sign-in plugin, a sign-in service that is not rebuilt here.
 * It is only a Capacitor plugin class that MainActivity registers on the bridge; it offers no
 * sign-in methods.
 */
@NativePlugin
public class FacebookLogin extends Plugin {
}
