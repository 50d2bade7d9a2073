// Stand-in for the online payment service (billing): it answers unpaid; only a test's own call to setPaid marks an order paid.
package paystub;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What the app asks the payment service. No real payment happens here: an order counts as paid only after a test
 * has called {@link #setPaid(String)} for its order code.
 */
public class PayService {
	private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

	/** Test hook, called only by tests: the payment service reports this order as paid from now on. */
	public static void setPaid(String orderCode) {
		paid.add(orderCode);
	}

	/** Test hook: forgets every order set paid, as a fresh billing stand-in (order codes restart with a fresh shop stand-in). */
	public static void reset() {
		paid.clear();
	}

	/** Pays the order of orderCode over orderPrice; returns whether the payment service reports it paid. */
	public static boolean pay(String orderCode, String orderPrice) {
		return paid.contains(orderCode);
	}
}
