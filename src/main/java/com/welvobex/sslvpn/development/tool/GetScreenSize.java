/*
 * Reads the screen size class from the configuration and maps small, normal, large and xlarge to
 * "l", "m", "h" and "x". The result is then overridden twice: "x" falls back to "h", and finally
 * every screen is set to "h". The method therefore always returns "h", and only the log line shows
 * the detected class.
 */
package com.welvobex.sslvpn.development.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class GetScreenSize {

    public GetScreenSize(){}

    public String getScreenSize(Context context){
        String str = "h";
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize){
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                str = "l";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                str = "m";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                str = "h";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                str = "x";
                break;
            default :
                str = "h";
        }

        //there are no pictures for the x size, fall back to h.
        if(str.equals("x")){
            Log.i("sslvpnlog", "screen size is xhdpi,but vpn have not this picture! so download hdpi!");
            str = "h";
        }

        //To all screens act as hdpi.
        Log.i("sslvpnlog", "no matter screen size is what(now is "+str+"),set screen size H!");
        str = "h";

        return str;
    }
}
