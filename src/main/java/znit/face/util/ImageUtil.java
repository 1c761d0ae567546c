/*
 * Bitmap helpers for face images. They rotate or mirror a bitmap by drawing it through a Matrix,
 * and convert bitmaps to and from Base64 text. The transforms leave the input bitmap unchanged.
 */
package znit.face.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * 按角度旋转图片
	 */
	public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The final true enables filtering. For 90 or 270 degrees the output's width and height
		// are swapped, so a 640x480 bitmap becomes 480x640.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 镜像图片：flag为0时水平翻转，否则垂直翻转
	 */
	public static Bitmap reverseBitmap(Bitmap bitmap, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			// Scaling x by -1 mirrors left to right; createBitmap shifts the result back to the
			// origin, so the output keeps the input's size.
			matrix.postScale(-1, 1);
		} else {
			matrix.postScale(1, -1);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 图片压缩为JPEG后转成一行Base64文本
	 */
	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG quality 80 out of 100; NO_WRAP produces the text with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Base64文本转成图片，不是图片数据时返回null
	 */
	public static Bitmap Base64str2Bitmap(String str) {
		// Base64.decode throws IllegalArgumentException on malformed text; well-formed text that
		// is not an image makes decodeByteArray return null.
		byte[] bytes = Base64.decode(str, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
