// Stand-in for uni-app's WeChat pay callback screen; no payment service here, so it answers unpaid and ends.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always answers cancelled, unlike uni-app's screen, which passes on WeChat's payment
        // result.
        setResult(RESULT_CANCELED);
        finish();
    }
}
