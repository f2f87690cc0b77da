/*
 * The constructor runs a native setup call. Two native methods each map one byte array to another.
 */
package com.lanmeria.NL.Comp4;

public class Mdl42 {

    public Mdl42(){
        _Fun0();
    }

    private native void _Fun0();

    public native byte[] _Fun1(byte[] input);

    public native byte[] _Fun2(byte[] input);
}
