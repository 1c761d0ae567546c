/*
 * Validates resident ID numbers in two formats. An 18-digit number must have a real, non-future
 * birth date and a matching weighted check code. A 15-digit number must have a valid birth date in
 * the 1900s.
 */
package znit.face.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdcardUtils {
	/** 18位身份证前17位的加权因子 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以11的余数对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验身份证号：18位校验出生日期和校验码，15位校验出生日期
	 * @return 合法时返回该号码，否则返回null
	 */
	public static String getValidateCard(String idCard) {
		// For 18 characters, the birth date is at positions 6 to 13 and the last character is the
		// check code; a lowercase x is accepted.
		if (idCard.matches("\\d{17}[0-9Xx]")) {
			if (!isBirthday(idCard.substring(6, 14))) {
				return null;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Weighted sum of the first 17 digits. The sum modulo 11 indexes CHECK_CODES, so
				// remainder 0 requires '1' and remainder 2 requires 'X'.
				sum += (idCard.charAt(i) - '0') * POWER[i];
			}
			if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return null;
			}
			return idCard;
		}
		if (idCard.matches("\\d{15}")) {
			// A 15-digit number holds a two-digit year at positions 6 to 11, read as 19xx, and has
			// no check code.
			return isBirthday("19" + idCard.substring(6, 12)) ? idCard : null;
		}
		return null;
	}

	/**
	 * yyyyMMdd 是真实存在且不晚于今天的日期
	 */
	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			// Non-lenient parsing rejects impossible dates such as month 13 or day 32, and a date
			// after now also fails.
			return !format.parse(yyyyMMdd).after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
