// Stand-in for the channel's sign-in and billing SDK (not rebuilt here): the answer to a payment.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
