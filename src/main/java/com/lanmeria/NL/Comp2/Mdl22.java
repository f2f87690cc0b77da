/*
 * Each instance is set up by passing the constructor's file argument to a private native method
 * before any other call. The instance methods are all native and return a String, an int or a
 * long. The deprecated ones take a name or an int.
 */
package com.lanmeria.NL.Comp2;

public class Mdl22 {

    public Mdl22(String file) {
        _Fun0(file);
    }

    private native void _Fun0(String file);

    public native String _Fun420();

    public native int _Fun5();

    public native long _Fun7();

    public native int _Fun6();

    @Deprecated
    public native int _Fun2(String name);

    @Deprecated
    public native int _Fun3(String name);

    @Deprecated
    public native int _Fun4(String name);

    @Deprecated
    public native int _Fun1(int what);
}
