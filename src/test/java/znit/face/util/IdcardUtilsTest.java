/*
 * Checks that getValidateCard returns a valid ID number unchanged and returns null for anything
 * else.
 */
package znit.face.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdcardUtilsTest {

	@Test
	public void eighteenDigitsNeedABirthDateAndTheCheckDigit() {
		assertEquals("150207196503120019", IdcardUtils.getValidateCard("150207196503120019"));
		// A lower-case x check digit is accepted and returned as written.
		assertEquals("11010119800103002x", IdcardUtils.getValidateCard("11010119800103002x"));
		assertNull(IdcardUtils.getValidateCard("150207196503120018")); // wrong check digit
		assertNull(IdcardUtils.getValidateCard("150207196502300018")); // 30 February, check digit right
		assertNull(IdcardUtils.getValidateCard("150207209001010012")); // born in 2090, check digit right
	}

	@Test
	public void fifteenDigitsNeedABirthDateOtherLengthsFail() {
		assertEquals("150207650312001", IdcardUtils.getValidateCard("150207650312001"));
		// A 15-digit number with an impossible date (30 February) fails, and so do 17 digits and a
		// 15-digit number ending in X.
		assertNull(IdcardUtils.getValidateCard("150207650230001"));
		assertNull(IdcardUtils.getValidateCard("15020719650312001"));
		assertNull(IdcardUtils.getValidateCard("15020765031200X"));
	}
}
