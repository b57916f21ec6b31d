/*
 * Tests WarningChecker.check on order size. Each case reads the outcome from static fields after
 * the call: logType, msg and isForceSuspend. 10 × 50,000 passes. 2,000 × 50,000 asks for
 * confirmation with logType 5. 100,000 × 60,000 is suspended with logType 6. When the last
 * argument is false, the checker looks only at the first argument as an amount compared with
 * MAX_AMOUNT.
 */
package semaphore.stocktrade.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningCheckerTest {
	@Test
	public void smallOrderPasses() {
		assertFalse(WarningChecker.check(10, 50000, 0, true));
		assertFalse(WarningChecker.isForceSuspend());
	}

	@Test
	public void largeOrderAsksForConfirmation() {
		assertTrue(WarningChecker.check(2000, 50000, 0, true));
		assertEquals(5, WarningChecker.logType);
		assertFalse(WarningChecker.isForceSuspend());
		assertTrue(WarningChecker.msg.toString().contains("매수"));
	}

	@Test
	public void hugeOrderIsSuspended() {
		assertTrue(WarningChecker.check(100000, 60000, 1, true));
		assertEquals(6, WarningChecker.logType);
		assertTrue(WarningChecker.isForceSuspend());
	}

	@Test
	public void marketPriceOrderIsCheckedOnAmountOnly() {
		assertFalse(WarningChecker.check(2000, 50000, 1, false));
		assertTrue(WarningChecker.check(WarningChecker.MAX_AMOUNT + 1, 0, 1, false));
		assertTrue(WarningChecker.isForceSuspend());
	}
}
