/* Replacement for the outside SDK com.secure.comm (not available): a port or port range. */
package com.secure.comm.net;

import java.io.Serializable;

public class SPPortRange implements Serializable {
    public int from;
    public int to;

    public SPPortRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public String toString() {
        return from == to ? String.valueOf(from) : from + "-" + to;
    }
}
