/*
 * Gives the device a stable random UUID. The first construction creates one and stores it in the
 * device_id preferences file. Later constructions read the stored value back, so every factory
 * returns the same id.
 */
package znit.face.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：第一次生成后保存在本地，之后一直使用同一个
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// apply() writes to disk asynchronously, but the in-memory preferences already hold
			// the id, so a factory created right afterwards reads the same value.
			prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
