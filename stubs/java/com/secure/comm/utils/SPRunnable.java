/* Replacement for the outside SDK com.secure.comm (not available): a Runnable carrying a value. */
package com.secure.comm.utils;

public abstract class SPRunnable<T> implements Runnable {
    public T mUserObject;
}
