/* Stand-in for the online payment service (not rebuilt): it answers unpaid; only a test's own call makes it answer paid. */
package onlinepay;

import android.content.Context;

public class PayService {
	private static boolean answerPaid;

	/** For tests only: what the next payments answer. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** Asks the payment service to take the amount for the orders; true when it was paid. */
	public static boolean pay(Context context, String subject, double amount) {
		return answerPaid;
	}
}
