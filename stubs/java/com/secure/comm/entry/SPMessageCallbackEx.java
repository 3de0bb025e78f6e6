/* Replacement for the outside SDK com.secure.comm (not available): a result callback,
 * delivered on the UI thread. */
package com.secure.comm.entry;

public interface SPMessageCallbackEx {
    void onMessageCallback(String url, String result);
}
