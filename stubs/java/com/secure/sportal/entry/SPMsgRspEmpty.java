/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

import org.json.JSONObject;

public class SPMsgRspEmpty {
    /** Always holds "_errcode" ("0" on success). */
    public JSONObject json = new JSONObject();
}
