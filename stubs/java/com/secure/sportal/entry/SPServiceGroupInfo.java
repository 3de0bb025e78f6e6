/* Replacement for the outside SDK com.secure.sportal (not available): plain data. */
package com.secure.sportal.entry;

public class SPServiceGroupInfo {
    public int id;
    public int count;
    public String name;
    public int vid;
}
