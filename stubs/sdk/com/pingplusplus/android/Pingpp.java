/*
 * Stand-in for the Ping++ payment SDK's Pingpp (billing): no payment can be made here, so every payment
 * answers unpaid: PaymentActivity returns RESULT_OK with pay_result "cancel" to the caller's
 * onActivityResult(REQUEST_CODE_PAYMENT, ...). Only a test's own call of answerNextPaymentForTest may
 * set another answer (e.g. "success") for the next payment.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
	public static final int REQUEST_CODE_PAYMENT = 1;

	private static String nextAnswer;

	public static void answerNextPaymentForTest(String payResult) {
		nextAnswer = payResult;
	}

	public static void createPayment(Activity activity, String charge) {
		String answer = nextAnswer != null ? nextAnswer : "cancel";
		nextAnswer = null;
		activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", charge)
				.putExtra("pay_result", answer), REQUEST_CODE_PAYMENT);
	}
}
