// Stand-in for the channel's sign-in and billing SDK (not rebuilt here): the answer to the exit question.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
