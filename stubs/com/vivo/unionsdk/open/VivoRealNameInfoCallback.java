// Stand-in for the channel's sign-in and billing SDK (not rebuilt here): the answer to the real-name check.
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isAdult, int age);

    void onGetRealNameInfoFailed();
}
