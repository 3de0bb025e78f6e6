/*
 * Turns an icon index into a drawable resource id, picking one of two parallel icon sets by type.
 * Type 0 uses the app_N set and type 1 the app_N_user set. Each set covers indexes 1 to 13 and
 * falls back to its own default icon for any other index.
 */
package com.welvobex.sslvpn.development.tool;

import com.welvobex.sslvpn.R;

public class FindDrawablePic {

    public FindDrawablePic(){}

    /**
     * For example, drawablePic(1, 7) returns R.drawable.app_7_user and drawablePic(0, 20) returns
     * R.drawable.app_default. Any type other than 0 or 1 returns 0, which is not a resource id, so
     * callers must check the result before using it.
     */
    public int drawablePic(int type, int index){
        if(type==0){
            return findIcon(index);
        }else if(type==1){
            return findUserIcon(index);
        }else{
            return 0;
        }
    }

    /**
     * Index 0, negative indexes and anything above 13 all map to app_default.
     */
    int findIcon(int index){
        int res = R.drawable.app_default;

        switch(index){

            case 1:
                res = R.drawable.app_1;
                break;

            case 2:
                res = R.drawable.app_2;
                break;

            case 3:
                res = R.drawable.app_3;
                break;

            case 4:
                res = R.drawable.app_4;
                break;

            case 5:
                res = R.drawable.app_5;
                break;

            case 6:
                res = R.drawable.app_6;
                break;

            case 7:
                res = R.drawable.app_7;
                break;

            case 8:
                res = R.drawable.app_8;
                break;

            case 9:
                res = R.drawable.app_9;
                break;

            case 10:
                res = R.drawable.app_10;
                break;

            case 11:
                res = R.drawable.app_11;
                break;

            case 12:
                res = R.drawable.app_12;
                break;

            case 13:
                res = R.drawable.app_13;
                break;

            default:
                res = R.drawable.app_default;
                break;
        }

        return res;
    }

    /**
     * Mirrors findIcon for the user set. A new icon index needs a case in both methods, or one set
     * will show its default icon for it.
     */
    int findUserIcon(int index){
        int res = R.drawable.app_default_user;

        switch(index){

            case 1:
                res = R.drawable.app_1_user;
                break;

            case 2:
                res = R.drawable.app_2_user;
                break;

            case 3:
                res = R.drawable.app_3_user;
                break;

            case 4:
                res = R.drawable.app_4_user;
                break;

            case 5:
                res = R.drawable.app_5_user;
                break;

            case 6:
                res = R.drawable.app_6_user;
                break;

            case 7:
                res = R.drawable.app_7_user;
                break;

            case 8:
                res = R.drawable.app_8_user;
                break;

            case 9:
                res = R.drawable.app_9_user;
                break;

            case 10:
                res = R.drawable.app_10_user;
                break;

            case 11:
                res = R.drawable.app_11_user;
                break;

            case 12:
                res = R.drawable.app_12_user;
                break;

            case 13:
                res = R.drawable.app_13_user;
                break;

            default:
                res = R.drawable.app_default_user;
                break;
        }

        return res;
    }
}
