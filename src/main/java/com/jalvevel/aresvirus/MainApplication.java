/*
 * Registers an application-wide handler for the SDK's missing-order results and copies each
 * non-empty batch into MainActivity's static trade list, marking it as restored.
 */
package com.jalvevel.aresvirus;

import android.app.Application;

import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.List;

public class MainApplication extends Application {
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List<OrderResultInfo> list) {
            checkOrder(list);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        VivoUnionSDK.registerMissOrderEventHandler(this, mMissOrderEventHandler);

    }

    /**
     * Replaces the whole list rather than appending, so orders already queued are dropped. A null
     * or empty batch leaves the list and isReOrder unchanged.
     */
    public void checkOrder(List<OrderResultInfo> list) {
        if (list != null && !list.isEmpty()) {
            MainActivity.listMissingTrade.clear();
            MainActivity.listMissingTrade.addAll(list);
            MainActivity.isReOrder = true;
        }
    }
}
