/*
 * Saves and loads images and text in one folder under external storage, and copies asset files
 * into a given directory. initPath builds the folder on first use and caches its path in a static
 * field, and each save and load method builds its file path from it. IOExceptions are logged
 * rather than thrown, so the save methods give the caller no result to check. getLoacalBitmap
 * signals a failure only by returning null.
 */
package com.torririo.face.faceDetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @className: 文件保存类
 */
public class FileUtil {
	private static final File parentPath = Environment
			.getExternalStorageDirectory();
	/**
	 * Cached folder path; initPath fills it on the first call and returns it unchanged afterwards.
	 */
	private static String storagePath = "";
	// 要保存的文件夹名称
	private static final String DST_FOLDER_NAME = "sgyt";
	private static final String TAG = "FileUtil";

	/**
	 * 初始化保存路径(在SD卡)
	 * 
	 * @return
	 */
	public static String initPath() {
		if (storagePath.equals("")) {
			storagePath = parentPath.getAbsolutePath() + "/" + DST_FOLDER_NAME;
			File f = new File(storagePath);
			if (!f.exists()) {
				// mkdir creates only the last folder level. If it fails, the path is still cached,
				// and later writes fail with an IOException that the save methods log.
				f.mkdir();
			}
		}
		return storagePath;
	}

	/**
	 * 保存bitmap到本地(在SD卡)
	 * 
	 * @param bitmap
	 */
	public static void saveBitmap(Bitmap bitmap) {
		String savePath;
		String filePath = initPath();
		// The name is the current time in milliseconds, so two saves in the same millisecond write
		// to the same file, and the later one replaces the earlier.
		String fileName = String.valueOf(System.currentTimeMillis());
		savePath = filePath + "/" + fileName + ".jpg";

		Log.i(TAG, "saveBitmap:jpegName = " + savePath);
		try (FileOutputStream fileOutputStream = new FileOutputStream(savePath);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
			// Written as JPEG at quality 100; try-with-resources closes both streams even if
			// compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			Log.i(TAG, "saveBitmap成功");
		} catch (IOException e) {
			Log.i(TAG, "saveBitmap:失败");
			e.printStackTrace();
		}
	}

	/**
	 * 保存bitmap到本地(在SD卡)
	 * 
	 * @param bitmap
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		String savePath;
		String filePath = initPath();

		// .jpg is appended, so fileName is passed without an extension; an existing file with that
		// name is overwritten.
		savePath = filePath + "/" + fileName + ".jpg";

		Log.i(TAG, "saveBitmap:jpegName = " + savePath);
		try (FileOutputStream fileOutputStream = new FileOutputStream(savePath);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			Log.i(TAG, "saveBitmap成功");
		} catch (IOException e) {
			Log.i(TAG, "saveBitmap:失败");
			e.printStackTrace();
		}
	}

	/**
	 * 保存base64
	 * 
	 * @param data
	 * @param fileName
	 */
	public static void saveBase64(String data, String fileName) {
		// Base64.decode throws IllegalArgumentException on malformed input. That is not an
		// IOException, so it reaches the caller.
		byte[] buffer = Base64.decode(data, Base64.DEFAULT);
		// The decoded bytes are written as they are under a .jpg name, with no check that they
		// hold JPEG data.
		String savePath = initPath() + "/" + fileName + ".jpg";
		try (FileOutputStream fileOutputStream = new FileOutputStream(savePath);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
			bos.write(buffer);
			bos.flush();
			Log.i(TAG, "save成功");
		} catch (IOException e) {
			Log.i(TAG, "save:失败");
			e.printStackTrace();
		}
	}

	/**
	 * 保存测试
	 * 
	 * @param data
	 */
	public static void saveBase64(String data) {
		// getBytes uses the platform default charset, which on Android is UTF-8.
		byte[] buffer = data.getBytes();
		String fileName = String.valueOf(System.currentTimeMillis());
		String savePath = initPath() + "/" + fileName + ".txt";
		try (FileOutputStream fileOutputStream = new FileOutputStream(savePath);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
			bos.write(buffer);
			bos.flush();
			Log.i(TAG, "save成功");
		} catch (IOException e) {
			Log.i(TAG, "save:失败");
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存获取bitmap
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String fileName) {
		String savePath = initPath() + "/" + fileName + ".jpg";
		// Returns null when the file is missing, and the decoder may also return null for data it
		// cannot decode.
		try (FileInputStream fis = new FileInputStream(savePath)) {
			return BitmapFactory.decodeStream(fis);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将assets目录下文件拷贝到指定目录
	 * 
	 * @param context
	 * @param assetsFileName
	 *            assets目录下的文件名
	 * @param targetDir
	 *            目标目录
	 */
	public static void copyFilesFassets(Context context, String assetsFileName,
			String targetDir) {
		File file = new File(targetDir + "/" + assetsFileName);
		try {
			File dir = new File(targetDir);
			if (!dir.exists()) {
				// 文件夹不存在，创建文件夹
				dir.mkdirs();
			}
			// An existing file is never replaced, so a changed asset with the same name is not
			// copied over it.
			if (!file.exists()) {
				// 文件不存在才拷贝文件
				try (InputStream is = context.getAssets().open(assetsFileName);
						FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					int byteCount = 0;
					while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
						fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
					}
					fos.flush();// 刷新缓冲区
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 拷贝失败时删除不完整的文件，下次重新拷贝
			file.delete();
		}
	}
}
