package com.lanmeria.NL.Comp3;

/**
 * Callback that Mdl32._Fun1 reports through while it converts src into dst.
 */
public interface Interface31 {

    void onProgress(int value);
}
