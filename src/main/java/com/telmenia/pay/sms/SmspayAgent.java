/*
 * Reads the operator code through the activity PayAgent holds, and answers 0 when initAgent has
 * not run yet.
 */
package com.telmenia.pay.sms;

import android.app.Activity;

import com.telmenia.pay.PayAgent;
import com.telmenia.util.Util;

public class SmspayAgent {
    /**
     * The SIM's operator: 0 none, 1 China Mobile, 2 China Unicom, 3 China Telecom.
     */
    public static int getDefaultPayType() {
        Activity activity = PayAgent.getActivity();
        return activity == null ? 0 : Util.getOperator(activity);
    }
}
