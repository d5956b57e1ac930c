// Stand-in for TapDB's Android SDK (com.tds.tapdb.sdk), which no registry reachable here serves:
// a plain tracker that keeps what it is given, so it can be read back. See the README.
package com.tds.tapdb.sdk;

import android.content.Context;

public final class TapDB {
    public static String host;
    public static String clientId;
    public static String channel;
    public static String user;
    public static String name;
    public static String server;
    public static int level;

    private TapDB() {
    }

    public static void setHost(String host) {
        TapDB.host = host;
    }

    /**
     * gameVersion is ignored here, while TapDB's own init takes it as the version of the game it
     * reports on.
     */
    public static void init(Context context, String clientId, String channel, String gameVersion) {
        TapDB.clientId = clientId;
        TapDB.channel = channel;
    }

    public static void setUser(String user) {
        TapDB.user = user;
    }

    public static void setName(String name) {
        TapDB.name = name;
    }

    public static void setServer(String server) {
        TapDB.server = server;
    }

    public static void setLevel(int level) {
        TapDB.level = level;
    }
}
