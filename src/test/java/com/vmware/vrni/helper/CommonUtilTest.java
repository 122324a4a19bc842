/*
 * Checks CommonUtil's unit formatting and its epoch-second times against fixed inputs.
 */
package com.vmware.vrni.helper;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void humanReadableByteCountCountsInUnitsOf1000Or1024() {
		assertEquals("999 B", CommonUtil.humanReadableByteCount(999, true));
		// 1000 with SI units gives exponent 1, prefix k and 1000 / 1000 = 1.0.
		assertEquals("1.0 kB", CommonUtil.humanReadableByteCount(1000, true));
		// Under 1024 units, 1000 is still below one unit, so it stays in bytes.
		assertEquals("1000 B", CommonUtil.humanReadableByteCount(1000, false));
		// 1536 * 1024 = 1572864 gives exponent 2 (Mi), and 1572864 / 1048576 = 1.5.
		assertEquals("1.5 MiB", CommonUtil.humanReadableByteCount(1536 * 1024, false));
		assertEquals("2.5 GB", CommonUtil.humanReadableByteCount(2500000000L, true));
	}

	@Test
	public void epochTimesAreInSecondsAndGoBackTheGivenDays() {
		Calendar now = Calendar.getInstance();
		// The 123 milliseconds are dropped by the integer division by 1000.
		now.setTimeInMillis(1700000000123L);
		assertEquals(1700000000L, CommonUtil.getCurrentEpochtime(now));
		// Seven days is 7 * 86400 = 604800 seconds earlier.
		assertEquals(1700000000L - 7 * 24 * 3600, CommonUtil.getPreviousEpochtime(now, 7));
		// Asked again after getPreviousEpochtime, to show that it worked on a clone and left the
		// calendar unchanged.
		assertEquals(1700000000L, CommonUtil.getCurrentEpochtime(now));
		// Cloning a null calendar throws, and the catch turns that into -1.
		assertEquals(-1, CommonUtil.getPreviousEpochtime(null, 7));
	}
}
