/*
 * Stores and reads single values in the private preferences file named by FILE_NAME, choosing the
 * typed accessor from the runtime class of the value or of the default.
 */
package znit.face.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型存取 SharedPreferences
 */
public class SPUtil {
	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, Integer included, is saved as its string form, so 5 becomes "5" and
			// null becomes "null".
			editor.putString(key, String.valueOf(object));
		}
		editor.apply();
	}

	/**
	 * 返回值的类型与 defaultObject 相同
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Reading a key that was saved under another type throws ClassCastException from
		// SharedPreferences.
		return sp.getString(key, String.valueOf(defaultObject));
	}
}
