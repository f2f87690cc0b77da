/*
 * The constructor passes its source string to a private native method, so every instance is set up
 * natively first. The rest are native calls over keys, positions, a byte buffer range and an
 * Interface31 argument.
 */
package com.lanmeria.NL.Comp3;

public class Mdl32 {

    public Mdl32(String src) {
        _Fun0(src);
    }

    private native void _Fun0(String src);

    public native int _Fun3(String key);

    public native long _Fun6();

    public native long _Fun5(long position);

    public native int _Fun2();

    public native int _Fun4(byte[] buffer, int offset, int size);

    public native int _Fun1(String src, String dst, Interface31 string);
    public native int _Fun7();
}
