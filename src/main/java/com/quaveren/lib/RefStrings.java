/*
 * Constants for the mod's id, display name, version, client and server proxy class names, and an
 * empty GUI factory name.
 */
package com.quaveren.lib;

public class RefStrings {

    public static final String 	MODID = "hfr";
    public static final String 	NAME = "Xenofactions";
    public static final String 	VERSION = "1.0.3.4";

    public static final String 	CLIENTSIDE = "com.quaveren.main.ClientProxy";
    public static final String 	SERVERSIDE = "com.quaveren.main.ServerProxy";
    
    public static final String 	GUI_FACTORY = "";
}
