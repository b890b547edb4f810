// Stand-in for the Alipay SDK (com.alipay.sdk.app), which is not part of this build: only the
// members the app calls. Billing is not rebuilt here, so payV2 never pays: it always answers
// resultStatus 4000 (payment failed) with a memo saying payment is unavailable, which the app
// (membership/AlipayPaymentContract.kt) reads as not paid. The order stays unpaid on the server.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "此版本未接入支付宝，暂时无法完成支付");
        result.put("result", "");
        return result;
    }
}
