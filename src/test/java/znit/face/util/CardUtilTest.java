/*
 * Checks the sex and age that CardUtil derives from an 18-digit and a 15-digit ID number, with the
 * expected ages computed from today's date.
 */
package znit.face.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardUtilTest {

	@Test
	public void sexAndAgeFrom18And15Digits() throws Exception {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// born in January (never after this month): full years; December: one less until December
		assertEquals("男 " + (year - 1990), info(CardUtil.getCardInfo("110105199001011237")));
		// Born 1 December 1985: in June 2025, for example, notYet is 1 and the age is 2025 - 1985
		// - 1 = 39.
		int notYet = now.get(Calendar.MONTH) == Calendar.DECEMBER ? 0 : 1;
		assertEquals("女 " + (year - 1985 - notYet), info(CardUtil.getCardInfo15W("110105851201124")));
	}

	private static String info(java.util.Map<String, Object> m) {
		return m.get("sex") + " " + m.get("age");
	}
}
