/*
 * Holds shared constants with no logic: a preference file name; server paths and file names for
 * version checks and resource downloads; picture file names; integer codes for download types,
 * operations and dot-pattern states; and preference keys with default values for the help,
 * background and version settings. Other classes read these values directly.
 */
package com.welvobex.sslvpn.development.tool;

/**
 * define the constants
 *
 */
public class Constants {

    public static final String PreferencesName = "com.welvobex.connectmini.sp.sslvpn";

    public static final String VERSION_DEFAULT = "version.xml";

    public static final String VPN_SOFTWARE = "/download/mobile/software/";

    public static final String VERSION_SOFTWARE = "sslvpn-version.xml";

    public static final String VERSION_SOFTWARE_NAME = "android-version.xml";

    public static final String VPN_RESOURCE = "/download/mobile/resource/";

    public static final String VPN_RESOURCE_TEST = "http://203.0.113.46/app/";

    public static final String PIC_VERSION_DEFAULT = "android/pic/def.json";

    // define download type constant
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_BACKGROUND = 2;
    public static final int TYPE_LISTBACKGROUND = 3;
    public static final int TYPE_LOGO = 4;

    // define picture name
    public static final String DEFAULT_H = "default_h.png";
    public static final String DEFAULT_V = "default_v.png";
    public static final String BACKGROUND_H = "background_h.png";
    public static final String BACKGROUND = "background.png";
    public static final String LISTBACKGROUND = "listbackground.png";
    public static final String LISTBACKGROUND_H = "listbackground_h.png";

    //Operate type
    public static final int GET_HISTORY = 5;
    /**
     * The operation codes 5 to 8 follow the download type codes 1 to 4, so the two sets share no
     * values.
     */
    public static final int GET_SERVER = 6;
    public static final int INIT_PASSWD = 7;
    public static final int CHG_PASSWD = 8;

    //Dot Pattern
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;

    /**
     * Preference key and default value of the help page setting.
     */
    public static final String SETTING_HELP_DEFAULT_VALUE = "0";
    public static final String SETTING_HELP_CODE = "2001";

    /**
     * Preference key and default value of the background setting.
     */
    public static final String SETTING_BG_DEFAULT_VALUE = "0";
    /**
     * Each setting key is a numeric string: 1001 for version, 2001 for help and 3001 for
     * background. Each is paired with a string default value.
     */
    public static final String SETTING_BG_CODE = "3001";

    /**
     * Preference key and default value of the version setting.
     */
    public static final String SETTING_VERSION_CODE = "1001";
    public static final String SETTING_VERSION_DEFAULT = "1.0";
}
