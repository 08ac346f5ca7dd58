/*
 * Holds fixed version, channel, entry-server and hotfix settings that MainActivity hands to the
 * game through its getter methods.
 */
package com.jalvevel.aresvirus;

public class GameConfig {

    public final static int GAME_VERSION = 11;

    public final static int SERVER_VERSION = 5;
    
    public final static int Game_Channel = 105;	
	
    public final static String SERVER_IP_ENTER = "http://game-server.example:61245";

    public final static String HOTFIX_ID = "";
}
