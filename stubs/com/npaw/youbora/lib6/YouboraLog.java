// Stand-in for NPAW's Youbora analytics library (com.npaw.youbora.lib6, not served by Maven
// Central): the log level that the player core sets, kept here; nothing is sent anywhere.
package com.npaw.youbora.lib6;

public class YouboraLog {
    public enum Level { SILENT, ERROR, WARNING, NOTICE, DEBUG, VERBOSE }

    private static Level debugLevel = Level.ERROR;

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }
}
