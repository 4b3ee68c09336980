/*
 * Prepares Android bitmaps for CPCL printing. compressPic rescales an image to a target width on a
 * white background, and printImage turns a bitmap into an EG graphics command written as
 * space-separated hex bytes, one per 8 pixels, row by row.
 */
package com.ellarex.bt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class PrinterManagerForCPCL {

	/**
	 * printers image
	 *
	 * @param mBitmap picture will print
	 * @param nMode   unused
	 */
	static public StringBuffer printImage(Bitmap mBitmap, int nMode) {
		StringBuffer sb = new StringBuffer("");
		// Pads the width up to a multiple of 8, e.g. 570 becomes 576 (72 bytes per row) while 576
		// stays 576.
		int nWidth = 8 - mBitmap.getWidth() % 8;
		if (nWidth == 8)
			nWidth = mBitmap.getWidth();
		else
			nWidth = nWidth + mBitmap.getWidth();
		sb.append("EG" + " " + nWidth / 8 + " " + mBitmap.getHeight() + " 0 0 ");
		for (int j = 0; j < mBitmap.getHeight(); j++) {
			int bits = 0;
			int mask = 0x80;
			for (int i = 0; i < nWidth; i++) {
				int pixel = 0;
				if (i < mBitmap.getWidth()) {
					int temp = mBitmap.getPixel(i, j);
					// Darkness is 255 minus the average of red, green and blue; alpha is ignored,
					// and padding columns stay 0 and print white.
					pixel = 255 - (Color.red(temp) + Color.green(temp) + Color.blue(temp)) / 3;
				}
				// Dark pixels (128 or more) set bits from the most significant bit down, so the
				// leftmost pixel of each group is 0x80.
				bits = (pixel >= 128) ? bits | mask : bits;
				mask = mask >> 1;
				if (mask == 0) {
					sb.append(IntegerToHexString(bits).toUpperCase() + " ");
					bits = 0;
					mask = 0x80;
				}
			}
		}
		sb.append("\r\n");
		return sb;
	}

	/**
	 * IntegerToHexString convert
	 *
	 * @param i int value
	 * @return String
	 */
	private static String IntegerToHexString(int i) {
		// Zero-pads to two hex digits; bits never exceed 0xFF, so the result is always two
		// characters.
		String str = Integer.toHexString(i);
		if (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * pictures compress
	 *
	 * @param bgimage  picture to compress
	 * @param newWidth will compress width px.
	 * @return the scaled picture on a white background
	 */
	public static Bitmap compressPic(Bitmap bgimage, int newWidth) {
		// Get img size
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		// keep the aspect ratio
		int newHeight = Math.round((float) height * newWidth / width);
		Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill means transparent source areas come out white instead of reading as black
		// in printImage.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bgimage, new Rect(0, 0, width, height), new Rect(0, 0, newWidth, newHeight), null);
		return bitmap;
	}

}
