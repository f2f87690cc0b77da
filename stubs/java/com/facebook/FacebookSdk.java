// Stand-in for com.facebook.FacebookSdk: the registry serves facebook-core only as an AAR whose
// dependencies (support 27.x) do not resolve, so Facebook sign-in is not rebuilt. Only the
// request-code check of the real SDK is kept (default offset 0xface, 100 codes).
package com.facebook;

public final class FacebookSdk {
    private static final int CALLBACK_OFFSET = 0xface;

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_OFFSET && requestCode < CALLBACK_OFFSET + 100;
    }
}
