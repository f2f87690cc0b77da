/*
 * Declares two native methods: one returns a String, one takes a String.
 */
package com.lanmeria.NL.Comp1;

public class Mdl11 {

    public native String _Fun1();
    public native void _Fun2(String value);



}
