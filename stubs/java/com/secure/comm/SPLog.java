/* Replacement for the outside SDK com.secure.comm (not available): a tagged logger. */
package com.secure.comm;

import com.secure.PLog;

public class SPLog {
    private final String tag;

    private SPLog(String tag) {
        this.tag = tag;
    }

    public static SPLog getLogp(String tag) {
        return new SPLog(tag);
    }

    public void v(Object first, Object... args) { PLog.v("[" + tag + "] " + PLog.text(first, args)); }
    public void i(Object first, Object... args) { PLog.i("[" + tag + "] " + PLog.text(first, args)); }
}
