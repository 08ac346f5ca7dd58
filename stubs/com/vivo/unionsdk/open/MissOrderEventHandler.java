// Stand-in for the channel's sign-in and billing SDK (not rebuilt here): receives the orders paid and not yet reported complete.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> list);
}
