// Stand-in for the channel's sign-in and billing SDK (not rebuilt here). It answers at once, on the caller's
// thread. The account comes from system property vivo.account and the real-name age from vivo.age (no age:
// the check fails). Payment answers unpaid unless payResultCode is set to 0; a paid order stays pending for
// its player until reportOrderComplete names its trans number.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    /** The answer payV2 gives: a failure code, unpaid. 0 is paid. */
    public static int payResultCode = -1;

    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderEventHandler;
    private static boolean privacyAgreed;
    /** Paid orders not yet reported complete, each with the openId of the player who paid. */
    private static final Map<OrderResultInfo, String> pendingOrders = new LinkedHashMap<>();

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void login(Activity activity) {
        if (!privacyAgreed || accountCallback == null) {
            Log.w(TAG, "login refused: privacy not agreed or no account callback");
            return;
        }
        String name = System.getProperty("vivo.account", "player");
        // Here the openId is derived from the account name, so the same vivo.account always gives
        // the same openId, whereas the real SDK gets it from its account service.
        String openId = UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", "");
        accountCallback.onVivoAccountLogin(name, openId, UUID.randomUUID().toString());
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        String age = System.getProperty("vivo.age");
        if (age == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(Integer.parseInt(age) >= 18, Integer.parseInt(age));
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        OrderResultInfo order = new OrderResultInfo(payInfo.cpOrderNo, UUID.randomUUID().toString(), payInfo.orderAmount);
        if (payResultCode == 0) {
            pendingOrders.put(order, payInfo.extUid);
        }
        callback.onVivoPayResult(payResultCode, order);
    }

    public static void queryMissOrderResult(String openId) {
        List<OrderResultInfo> list = new ArrayList<>();
        for (Map.Entry<OrderResultInfo, String> entry : pendingOrders.entrySet()) {
            if (entry.getValue().equals(openId)) {
                list.add(entry.getKey());
            }
        }
        if (missOrderEventHandler != null) {
            missOrderEventHandler.process(list);
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        pendingOrders.keySet().removeIf(order -> transNos.contains(order.getTransNo()));
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        // The stub confirms straight away without asking; the real SDK shows the player an exit
        // prompt and may answer onExitCancel.
        callback.onExitConfirm();
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        Log.i(TAG, "role: " + roleInfo);
    }
}
