/*
 * Declares a logging contract with five severity levels, each offered as a tag-and-message call
 * and as an overload that also takes a Throwable; every method returns an int whose meaning is
 * left to implementations.
 */
package com.braremex.log;

public interface Logger {

    public int v(final String tag, final String msg);

    public int v(final String tag, final String msg, final Throwable tr);

    public int d(final String tag, final String msg);

    public int d(final String tag, final String msg, final Throwable tr);

    public int i(final String tag, final String msg);

    public int i(final String tag, final String msg, final Throwable tr);

    public int w(final String tag, final String msg);

    public int w(final String tag, final String msg, final Throwable tr);

    public int e(final String tag, final String msg);

    public int e(final String tag, final String msg, final Throwable tr);

}
