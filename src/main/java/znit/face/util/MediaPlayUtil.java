/*
 * Single shared player for voice prompts. play always stops and releases the previous clip before
 * creating the next one, so at most one MediaPlayer is held at a time.
 */
package znit.face.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 语音提示：同一时间只播放一段
 */
public class MediaPlayUtil {
	private static MediaPlayUtil instance;
	private MediaPlayer mediaPlayer;

	public static synchronized MediaPlayUtil getInstance() {
		if (instance == null) {
			instance = new MediaPlayUtil();
		}
		return instance;
	}

	/**
	 * 播放raw中的语音，looping为true时循环播放，否则播放一次
	 */
	public void play(Context context, int resId, boolean looping) {
		// Releasing before creating means a new prompt cuts off the old one instead of playing
		// over it.
		reset();
		mediaPlayer = MediaPlayer.create(context, resId);
		mediaPlayer.setLooping(looping);
		mediaPlayer.start();
	}

	/**
	 * 停止并释放正在播放的语音
	 */
	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
