/* Replacement for the outside SDK com.secure.comm (not available): an open HTTP response. */
package com.secure.comm.net;

import java.net.URLConnection;

public class SPHttpResponse {
    public URLConnection conn;
    public long contentLength = -1;
    public String filename;
}
