/*
 * Decodes image files and scales bitmaps so that they fit a given size without decoding more
 * pixels than MAX_DECODE_PICTURE_SIZE. The file variant of scaleImage first reads only the bounds,
 * then picks a sample size and decodes at that reduced size. It then resizes the result exactly to
 * the target.
 */
package com.welbelix.libgif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片解析工具类
 */
public class BitmapUtil {

	/**
	 * 最大解析避免OOM(Out Of Memory)
	 */
	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

	/**
	 * 根据图片路径缩放图片
	 * 
	 * @param filePath
	 *            文件路径
	 * @param maxPixels
	 *            压缩的最大尺寸
	 */
	public static Bitmap scaleImage(String filePath, int maxPixels) {
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filePath, options);
		} catch (Throwable e) {
			return null;
		}

		double scaleH = options.outHeight * 1.0 / maxPixels;
		double scaleW = options.outWidth * 1.0 / maxPixels;
		int scale;
		int pW, pH;
		Bitmap bitmap, bitmap2;
		// Example: for a 4000x3000 file with maxPixels 1000, scaleH is 3 and scaleW is 4, so scale
		// is 4. The loop then sees 12,000,000/4 = 3,000,000, which is above 2,764,800, so the
		// sample becomes 5. The longer side sets the target, giving 1000x750.
		scale = (int) (scaleH < scaleW ? scaleW : scaleH);

		try {
			options.inSampleSize = scale;

			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}
			while ((options.outHeight * options.outWidth)
					/ options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
				options.inSampleSize++;
			}

			if (scaleH < scaleW) {
				pW = maxPixels;
				pH = (int) (1.0 * maxPixels * options.outHeight / options.outWidth);
			} else {
				pH = maxPixels;
				pW = (int) (1.0 * maxPixels * options.outWidth / options.outHeight);
			}

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);

			// 进行二次比例压缩
			bitmap2 = Bitmap.createScaledBitmap(bitmap, pW, pH, true);
			// The decoded bitmap is recycled only when scaling produced a different object. Any
			// failure in decoding or scaling returns null.
			if (bitmap2 != bitmap && bitmap2 != null) {
				bitmap.recycle();
				bitmap = bitmap2;
			}
			return bitmap;

		} catch (Throwable e) {
			return null;
		}

	}

	/**
	 * 根据图片选项和输出参数计算抽样
	 * 
	 * @param options
	 *            图片选项
	 * @param reqWidth
	 *            输出宽度
	 * @param reqHeight
	 *            输出高度
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Uses the smaller of the rounded ratios. Example: 4000x3000 requested as 1000x1000 gives
		// ratios 3 and 4, so the result is 3. An image already within both limits gives 1.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 根据指定最大尺寸缩放Bitmap
	 */
	public static Bitmap scaleImage(Bitmap srcBitmap, int maxSize) {
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		// Example: 2000x1000 with maxSize 500 gives a factor of 0.25 and a new 500x250 bitmap.
		// When no shrink is needed, the source itself is returned. The source is never recycled.
		float scale = Math.min(1, Math.min((float) maxSize / width,
				(float) maxSize / height));
		if (scale == 1) {
			return srcBitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
				matrix, true);
		return bitmap;
	}
}
