/*
 * Derives sex and whole-year age from resident ID numbers, with one method for 18-character
 * numbers and one for 15-character numbers, and returns both in a map under "sex" and "age".
 */
package znit.face.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CardUtil {
	/**
	 * 根据身份证获取年龄
	 */
	public static Map<String, Object> getCardInfo(String cardNo) throws Exception{
		Map<String, Object> map = new HashMap<>();
		// Reads the birth year from characters 6–9 and the month from 10–11; input that is too
		// short or not numeric throws, and the throws clause passes that to the caller.
		String cardYear = cardNo.substring(6).substring(0, 4);//获取cardNo(身份证)的年份yyyy
		String cardMonth = cardNo.substring(10).substring(0, 2);//获取cardNo(身份证)的月份MM
		int sex = Integer.parseInt(cardNo.substring(16).substring(0,1));//获取cardNo(身份证)的性别
		String sexstr="女";
		if(sex%2==0){
			sexstr="女";
		}else{
			sexstr="男";
		}
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowYear=dateFormat.format(date).substring(0,4);
		String nowMonth=dateFormat.format(date).substring(5,7);
		
		int age = 0;
		
		// Only months are compared, so the day is ignored: with a year difference of 30, birth
		// month 8 and current month 5 give 29, while birth month 5 gives 30 even before the birth
		// day.
		if(Integer.parseInt(cardMonth)<=Integer.parseInt(nowMonth)){
			age=Integer.parseInt(nowYear)-Integer.parseInt(cardYear);
		}else{
			age=Integer.parseInt(nowYear)-Integer.parseInt(cardYear)-1;
		}

		map.put("sex", sexstr);
		map.put("age", age);
		return map;
	}
	
	
	/**
	 * 根据15位身份证获取年龄
	 */
	public static Map<String, Object> getCardInfo15W(String cardNo) throws Exception{
		Map<String, Object> map = new HashMap<>();
		// A 15-digit number carries a two-digit year, which is always read as 19xx.
		String cardYear = "19"+cardNo.substring(6,8);//获取cardNo(身份证)的年份yyyy
		String cardMonth = cardNo.substring(8, 10);//获取cardNo(身份证)的月份MM
		int sex = Integer.parseInt(cardNo.substring(14,15));//获取cardNo(身份证)的性别
		String sexstr="女";
		if(sex%2==0){
			sexstr="女";
		}else{
			sexstr="男";
		}
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowYear = dateFormat.format(date).substring(0,4);
		String nowMonth = dateFormat.format(date).substring(5,7);
		
		int age = 0;
		
		if (Integer.parseInt(cardMonth)<=Integer.parseInt(nowMonth)) {
			age = Integer.parseInt(nowYear)-Integer.parseInt(cardYear);
		} else {
			age = Integer.parseInt(nowYear)-Integer.parseInt(cardYear)-1;
		}
		
		map.put("sex",sexstr);
		map.put("age",age);
		return map;
	}
	
}
