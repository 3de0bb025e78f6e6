/*
 * Maps an auth server's sub-type to a credential type code: sub-type 4 gives 2, sub-type 5 gives
 * 3, and anything else, including a null server, gives 1.
 */
package com.welvobex.sslvpn.development.tool;

import com.welvobex.sslvpn.development.model.AuthServer;

public class CredentialType {

    public static int chooseType(AuthServer authServer){

        int ret = 1;

        if(authServer!=null){
            if(authServer.getSubType()==4){
                ret = 2;
            }else if(authServer.getSubType()==5){
                ret = 3;
            }
        }

        return ret;
    }
}
