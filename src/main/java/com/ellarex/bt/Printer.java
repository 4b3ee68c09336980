/*
 * Builds print jobs for a Bluetooth label printer by turning drawing calls into text commands and
 * raster data, all written through BluetoothSPP. A job starts with page_creat, which resets the
 * byte counter and error message; drawing calls then add commands, and page_print sends the
 * mark-sensing and PRINT commands. Text in Android fonts and bitmaps is drawn on a Canvas, reduced
 * to one bit per pixel with the leftmost pixel in the high bit, and sent after a command header.
 * The printer's own fonts are sent as text commands scaled with SETMAG instead. Every write goes
 * through send_str or send_byte, which add to CountBTData and stop writing once it passes 35840
 * bytes.
 */
package com.ellarex.bt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Printer {
	/**
	 * Lazily created single instance; getInstance is the only path that creates it because the
	 * constructor is protected.
	 */
	private static Printer sPrinter = null;

	/**
	 * Equal to the Typeface style values, so set_font_style can pass them straight to
	 * Typeface.create and compare them when choosing SETBOLD.
	 */
	public static int StyleNormal = Typeface.NORMAL;
	public static int StyleBlod = Typeface.BOLD;
	public static int StyleItalic = Typeface.ITALIC;
	public static int StyleBlodItalic = Typeface.BOLD_ITALIC;

	/**
	 * Mark types read by page_print; MarkNone adds neither a sensing command nor FORM.
	 */
	public static int MarkNone = 0;
	public static int MarkLabel = 1;
	public static int MarkLeft = 2;
	public static int MarkRight = 3;

	public final static String Version = "";

	private String PrinterAddress;
	/**
	 * Shared by set_font_style and all the text renderers, so its typeface, size, colour and
	 * underline flag carry over from one call to the next.
	 */
	private Paint _paint;
	/**
	 * -1 means text is rasterized with _paint; 56 or 55 means the printer's own font is used
	 * through text commands.
	 */
	private int _fontID;
	private int _fontSizeMax;

	/**
	 * Static error text, set by the send helpers when data is dropped and cleared by page_creat.
	 */
	public static String MessageError = "";
	/**
	 * Bytes counted since the last page_creat; every send helper adds to it before checking the
	 * 35840 limit.
	 */
	public int CountBTData = 0;

	public final static String BarcodeCODABAR = "CODABAR";
	public final static String BarcodeCODE39 = "39";
	public final static String BarcodeCODE93 = "93";
	public final static String BarcodeCODE128 = "128";
	public final static String BarcodeEAN8 = "";
	public final static String BarcodeEAN13 = "";
	public final static String BarcodeUPCA = "UPCA";
	public final static String BarcodeUPCE = "UPCE";
	public final static String BarcodeITF = "";
	public final static String BarcodeQRCODE = "QRCODE";
	public final static String BarcodePDF417 = "PDF417";
	public final static String BarcodeDATAMATRIX = "DATAMATRIX";

	private final int _msgConnect = 0;
	private final int _msgClose = 1;
	private final int _msgWait = 2;
	private final int _msgError = 3;

	/**
	 * Starts with black default-typeface text and _fontID -1, so text is rasterized until
	 * set_font_style picks a printer font.
	 */
	protected Printer() {
		_paint = new Paint();
		_paint.setColor(Color.BLACK);
		_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		_fontID = -1;
	}

	public synchronized static Printer getInstance() {
		if (sPrinter == null) {
			sPrinter = new Printer();
		}
		return sPrinter;
	}

	public boolean open(String strAddr) {
		return BluetoothSPP.OpenPrinter(strAddr);
	}

	public boolean close() {
		return BluetoothSPP.SPPClose();
	}

	public void set_head_active(int nDPI) {
		byte[] bContent = new byte[] {};
		send_byte(bContent, 3);
	}

	/**
	 * Must come first in each job, because it resets CountBTData and MessageError; without it the
	 * byte limit from an earlier job keeps blocking writes.
	 */
	public void page_creat(double fPageWidthInch, double fPageHeightInch,
			int nDistance) {
		MessageError = "";
		CountBTData = 0;
		String strSend = String.format("",
				(int) (fPageHeightInch * 8.0f), nDistance);
		send_str(strSend);

		// Width is multiplied by 8 and truncated, e.g. 2.0 gives PAGE-WIDTH 16.
		strSend = String.format("PAGE-WIDTH %d\r\n",
				(int) (fPageWidthInch * 8.0f));
		send_str(strSend);
	}

	/**
	 * A left or right black mark or a label gap selects the matching sensing command before
	 * printing.
	 */
	public void page_print(int nMarkType) {
		if (nMarkType == MarkLeft) {
			send_str("BAR-SENSE-LEFT\r\n");
		} else if (nMarkType == MarkRight) {
			send_str("BAR-SENSE\r\n");
		} else if (nMarkType == MarkLabel) {
			send_str("GAP-SENSE\r\n");
		}

		// Any positive type sends FORM, including values without a sensing command above; PRINT is
		// always sent last.
		if (nMarkType > 0) {
			send_str("FORM\r\n");
		}

		send_str("PRINT\r\n");
	}

	/**
	 * Android fonts change only _paint and set _fontID to -1; printer fonts set _fontID and send
	 * SETBOLD at once, leaving the paint typeface unchanged.
	 */
	public void set_font_style(FontName name, int nTheme) {
		switch (name) {
		case FontDefault: {
			_paint.setTypeface(Typeface.create(Typeface.DEFAULT, nTheme));
			_fontID = -1;
			break;
		}

		case FontSerif: {
			_paint.setTypeface(Typeface.create(Typeface.SERIF, nTheme));
			_fontID = -1;
			break;
		}

		case FontSans: {
			_paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, nTheme));
			_fontID = -1;
			break;
		}

		case FontMonospace: {
			_paint.setTypeface(Typeface.create(Typeface.MONOSPACE, nTheme));
			_fontID = -1;
			break;
		}

		// Bold is turned on only for StyleBlod or StyleBlodItalic; an italic-only style sends
		// SETBOLD 0.
		case FontLocal_GBK24x24: {
			_fontID = 56;
			_fontSizeMax = 1;
			if (StyleBlod == nTheme || StyleBlodItalic == nTheme) {
				send_str("SETBOLD 1\r\n");
			} else {
				send_str("SETBOLD 0\r\n");
			}
		}
			break;

		case FontLocal_GBK16x16: {
			_fontID = 55;
			_fontSizeMax = 1;
			if (StyleBlod == nTheme || StyleBlodItalic == nTheme) {
				send_str("SETBOLD 1\r\n");
			} else {
				send_str("SETBOLD 0\r\n");
			}
		}
			break;

		// Also covers FontCustom, which has no case of its own.
		default: {
			_paint.setTypeface(Typeface.create(Typeface.DEFAULT, nTheme));
			_fontID = -1;
			break;
		}
		}
	}

	/**
	 * Positions are multiplied by 8 and truncated, e.g. fX 2.5 becomes 20.
	 */
	public void draw_text(double fX, double fY, int nFontSize, String strText,
			int nOrientation) {
		String strSend;
		if (strText.equals("")) {
			return;
		}

		String strOrientation = "";
		if (nOrientation == 90) {
			strOrientation = "90";
		} else if (nOrientation == 180) {
			strOrientation = "180";
		} else if (nOrientation == 270) {
			strOrientation = "270";
		}

		// With no printer font selected, the text is drawn into a bitmap and sent as raster rows.
		if (_fontID < 0) {
			String strReverse = "";
			if (nOrientation > 0) {
				strReverse = "";
			}

			Bitmap bmpText = get_text_image(nFontSize, strText);
			int nWidth = bmpText.getWidth();
			int nHeight = bmpText.getHeight();
			// Each row is padded to whole bytes, e.g. a 20-pixel-wide image needs (20+7)/8 = 3
			// bytes per row.
			int nWidthSend = (nWidth + 7) / 8;
			strSend = String.format("", strReverse,
					nWidthSend, nHeight, (int) (fX * 8.0f),
					(int) (fY * 8.0f));
			send_str(strSend);
			// A single space byte follows the header before the raster data.
			send_byte((byte) 0x20);

			// One byte longer than the raster; the last byte is never sent because only length - 1
			// bytes are written.
			byte[] bContent = new byte[(nHeight * nWidthSend) + 1];
			for (int i = 0; i < bContent.length; i++) {
				bContent[i] = 0;
			}

			int[] pixels = new int[nWidth * nHeight];
			bmpText.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);

			int grey;
			for (int y = 0; y < nHeight; y++) {
				for (int x = 0; x < nWidth; x++) {
					grey = pixels[nWidth * y + x];
					// Averages three 4-bit fields from bits 0–11 of the ARGB value: black gives 0
					// and sets the dot, white gives 15 and leaves it clear.
					grey = ((grey >> 8 & 0xF) + (grey >> 4 & 0xF) + (grey >> 0 & 0xF)) / 3;
					if (grey < 8) {
						// The leftmost pixel goes in the high bit, e.g. x = 9 sets mask 0x40 in
						// byte 1 of its row.
						bContent[y * nWidthSend + x / 8] = (byte) (bContent[y
								* nWidthSend + x / 8] | 0x80 >> ((byte) (x % 8)));
					}
				}
			}
			send_byte(bContent, bContent.length - 1);

		} else {
			int nSizeInfo = 0;
			switch (_fontID) {
			case 56:
				// Magnification from font size, e.g. size 48 with the 24x24 font gives
				// (48-12)/24+1 = 2, and size 40 with the 16x16 font gives (40-8)/16 = 2.
				nSizeInfo = (nFontSize - 12) / 24 + 1;
				break;
			case 55:
				nSizeInfo = (nFontSize - 8) / 16;
				break;
			default:
				break;
			}

			strSend = String.format("SETMAG %d %d\r\n", nSizeInfo, nSizeInfo);
			send_str(strSend);

			strSend = String.format("", strOrientation,
					_fontID, 0, (int) (fX * 8.0f), (int) (fY * 8.0f), strText);
			send_str(strSend);

			// Magnification is reset after each text so later commands print at normal size.
			strSend = String.format("SETMAG %d %d\r\n", 0, 0);
			send_str(strSend);
		}
	}

	/**
	 * Takes dot coordinates as given, without the ×8 scaling, and can underline rasterized text or
	 * invert the area behind printer-font text.
	 */
	public void draw_text(int fX, int fY, int nFontSize, String strText,
			int nOrientation, boolean bFrame, boolean bUnderLine) {
		String strSend;
		if (strText.equals("")) {
			return;
		}

		String strOrientation = "";
		if (nOrientation == 90) {
			strOrientation = "90";
		} else if (nOrientation == 180) {
			strOrientation = "180";
		} else if (nOrientation == 270) {
			strOrientation = "270";
		}

		if (_fontID < 0) {
			String strReverse = "";
			if (nOrientation > 0) {
				strReverse = "";
			}

			// The raster is drawn at 2.5 times the given size, e.g. 12 becomes 30 pixels.
			Bitmap bmpText = get_text_image((int) (2.5 * nFontSize),
					strText, bUnderLine);
			int nWidth = bmpText.getWidth();
			int nHeight = bmpText.getHeight();
			int nWidthSend = (nWidth + 7) / 8;
			strSend = String.format("", strReverse,
					nWidthSend, nHeight, fX, fY);
			send_str(strSend);
			send_byte((byte) 0x20);

			byte[] bContent = new byte[(nHeight * nWidthSend) + 1];
			for (int i = 0; i < bContent.length; i++) {
				bContent[i] = 0;
			}

			int[] pixels = new int[nWidth * nHeight];
			bmpText.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);

			int grey;
			for (int y = 0; y < nHeight; y++) {
				for (int x = 0; x < nWidth; x++) {
					grey = pixels[nWidth * y + x];
					grey = ((grey >> 8 & 0xF) + (grey >> 4 & 0xF) + (grey >> 0 & 0xF)) / 3;
					if (grey < 8) {
						bContent[y * nWidthSend + x / 8] = (byte) (bContent[y
								* nWidthSend + x / 8] | 0x80 >> ((byte) (x % 8)));
					}
				}
			}
			send_byte(bContent, bContent.length - 1);

		} else {
			int nSizeInfo = 0;
			switch (_fontID) {
			case 56:
				// For the 24x24 font the size is used directly as the magnification.
				nSizeInfo = nFontSize;
				break;
			case 55:
				nSizeInfo = (nFontSize - 8) / 16;
				break;
			default:
				break;
			}

			strSend = String.format("SETMAG %d %d\r\n", nSizeInfo, nSizeInfo);
			send_str(strSend);

			strSend = String.format("", strOrientation,
					_fontID, 0, fX, fY, strText);
			send_str(strSend);

			if (bFrame)// 反显
			{
				// Inverted area assumes 24 dots per character times magnification, e.g.
				// magnification 2 and 5 characters give a 240 by 48 band starting at fX, fY.
				strSend = String.format(
						"INVERSE-LINE %d %d %d %d %d\r\n", fX, fY, fX
								+ 24 * nSizeInfo * strText.length(), fY, nSizeInfo * 24);
				send_str(strSend);
			}
			strSend = String.format("SETMAG %d %d\r\n", 0, 0);
			send_str(strSend);
		}
	}

	/**
	 * Like the bitmap branch of draw_text, but the text image first goes through gray2Binary,
	 * which thins dark strokes into a pattern.
	 */
	public void draw_text_watermark(double fX, double fY, int nFontSize,
			String strText, int nOrientation) {
		String strSend;
		if (strText.equals("")) {
			return;
		}

		String strReverse = "";
		if (nOrientation > 0) {
			strReverse = "";
		}

		Bitmap bmpText = get_text_image(nFontSize, strText);
		bmpText = gray2Binary(bmpText);

		int nWidth = bmpText.getWidth();
		int nHeight = bmpText.getHeight();
		int nWidthSend = (nWidth + 7) / 8;
		strSend = String.format("", strReverse,
				nWidthSend, nHeight, (int) (fX * 8.0f),
				(int) (fY * 8.0f));
		send_str(strSend);
		send_byte((byte) 0x20);

		byte[] bContent = new byte[(nHeight * nWidthSend) + 1];
		for (int i = 0; i < bContent.length; i++) {
			bContent[i] = 0;
		}

		int[] pixels = new int[nWidth * nHeight];
		bmpText.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);

		int grey;
		for (int y = 0; y < nHeight; y++) {
			for (int x = 0; x < nWidth; x++) {
				grey = pixels[nWidth * y + x];
				grey = ((grey >> 8 & 0xF) + (grey >> 4 & 0xF) + (grey >> 0 & 0xF)) / 3;
				if (grey < 8) {
					bContent[y * nWidthSend + x / 8] = (byte) (bContent[y
							* nWidthSend + x / 8] | 0x80 >> ((byte) (x % 8)));
				}
			}
		}
		send_byte(bContent, bContent.length - 1);
	}

	/**
	 * Wraps text to nWidth pixels with get_text_image_multi_line and sends it as one raster block;
	 * get_text_box_height reports the height this block will take.
	 */
	public void draw_text_box(double fX, double fY, int nFontSize,
			int nRowSpace, int nWidth, String strText) {
		String strSend;

		Bitmap bmpText = get_text_image_multi_line(nFontSize, nRowSpace,
				nWidth, strText);

		int nBmpWidth = bmpText.getWidth();
		int nBmpHeight = bmpText.getHeight();
		int nWidthSend = (nBmpWidth + 7) / 8;
		int[] pixels = new int[nBmpWidth * nBmpHeight];
		bmpText.getPixels(pixels, 0, nBmpWidth, 0, 0, nBmpWidth, nBmpHeight);

		strSend = String.format("", nWidthSend,
				nBmpHeight, (int) (fX * 8.0f), (int) (fY * 8.0f));
		send_str(strSend);
		send_byte((byte) 0x20);

		byte[] bContent = new byte[(nBmpHeight * nWidthSend) + 1];
		for (int i = 0; i < bContent.length; i++) {
			bContent[i] = 0;
		}

		int grey;
		for (int y = 0; y < nBmpHeight; y++) {
			for (int x = 0; x < nBmpWidth; x++) {
				grey = pixels[nBmpWidth * y + x];
				grey = ((grey >> 8 & 0xF) + (grey >> 4 & 0xF) + (grey >> 0 & 0xF)) / 3;
				if (grey < 8) {
					bContent[y * nWidthSend + x / 8] = (byte) (bContent[y
							* nWidthSend + x / 8] | 0x80 >> ((byte) (x % 8)));
				}
			}
		}
		send_byte(bContent, bContent.length - 1);
	}

	/**
	 * Sends one command that holds the type, size, height, scaled position and the text together.
	 */
	public void draw_barcode1d(double fX, double fY, String strType,
			int nFontSize, int nHeight, String strText, boolean bType) {
		String strSend;
		String strHRI = "";

		if (bType) {
			strHRI = "";
		}

		strSend = String.format("", strHRI, strType,
				nFontSize, nHeight, (int) (fX * 8.0f),
				(int) (fY * 8.0f), strText);
		send_str(strSend);
	}

	public void draw_barcode_PDF417(double fX, double fY, int nFontSize,
			int nHeight, int nErrLevel, int nColumn, String strText,
			boolean bType) {
		String strSend;
		String strHRI = "";
		// Values above 6 become 6, 5 and 6 become 4, and 4 or less stay, e.g. 7 → 6, 6 → 4.
		if (nFontSize > 6) {
			nFontSize = 6;
		} else if (nFontSize > 4) {
			nFontSize = 4;
		}

		if (bType) {
			strHRI = "";
		}

		strSend = String.format("", strHRI,
				(int) (fX * 8.0f), (int) (fY * 8.0f), nFontSize, nHeight,
				nErrLevel, nColumn);
		// Header, data and trailer are three separate writes, each counted toward the byte limit.
		send_str(strSend);
		send_str(strText);
		send_str("");
	}

	public void draw_barcode_QRcode(double fX, double fY, int nSize,
			String strText, boolean bType) {
		String strSend;
		String strHRI = "";
		// Module size is capped at 10.
		if (nSize > 10) {
			nSize = 10;
		}

		if (bType) {
			strHRI = "";
		}

		strSend = String.format("", strHRI,
				(int) (fX * 8.0f), (int) (fY * 8.0f), 2, nSize, strText);
		send_str(strSend);
	}

	/**
	 * Images wider than 575 pixels are skipped without a message.
	 */
	public void draw_bitmap(double fX, double fY, Bitmap bitmap, boolean nMode) {
		if (bitmap.getWidth() > 575) {
			return;
		}

		String strSend;
		String strMode = "";
		if (nMode) {
			strMode = "";
		} else {
			strMode = "";
		}

		// After conversion the width is a multiple of 8 and the image is grey, so width / 8 below
		// is exact.
		bitmap = bitmap_converter(bitmap);

		int nWidth = bitmap.getWidth() / 8;
		int nHeight = bitmap.getHeight();
		strSend = String.format("", strMode, nWidth,
				nHeight, (int) (fX * 8.0f), (int) (fY * 8.0f));
		send_str(strSend);
		send_byte((byte) 0x20);

		byte[] bContentTest = new byte[(nWidth * nHeight) + 1];
		for (int i = 0; i < (nHeight * nWidth); i++) {
			bContentTest[i] = 0;
		}
		for (int i = 0; i < nHeight; i++) {
			for (int j = 0; j < bitmap.getWidth(); j++) {
				// Compares packed ARGB ints; since every pixel here has full alpha, this prints
				// pixels no lighter than Color.LTGRAY, ordered first by the red channel.
				if (bitmap.getPixel(j, i) <= Color.LTGRAY) {
					bContentTest[i * nWidth + j / 8] = (byte) (bContentTest[i
							* nWidth + j / 8] | 0x80 >> ((byte) (j % 8)));
				}
			}
		}
		send_byte(bContentTest, bContentTest.length - 1);
	}

	/**
	 * Same as draw_bitmap except that only pure black pixels print.
	 */
	public void draw_2bitmap(double fX, double fY, Bitmap bitmap, boolean nMode) {
		if (bitmap.getWidth() > 575) {
			return;
		}

		String strSend;
		String strMode = "";
		if (nMode) {
			strMode = "";
		} else {
			strMode = "";
		}

		bitmap = bitmap_converter(bitmap);

		int nWidth = bitmap.getWidth() / 8;
		int nHeight = bitmap.getHeight();
		strSend = String.format("", strMode, nWidth,
				nHeight, (int) (fX * 8.0f), (int) (fY * 8.0f));
		send_str(strSend);
		send_byte((byte) 0x20);

		byte[] bContentTest = new byte[(nWidth * nHeight) + 1];
		for (int i = 0; i < (nHeight * nWidth); i++) {
			bContentTest[i] = 0;
		}
		for (int i = 0; i < nHeight; i++) {
			for (int j = 0; j < bitmap.getWidth(); j++) {
				// Only an exact Color.BLACK sets a dot, so antialiased grey edges drop out.
				if (bitmap.getPixel(j, i) == Color.BLACK) {
					bContentTest[i * nWidth + j / 8] = (byte) (bContentTest[i
							* nWidth + j / 8] | 0x80 >> ((byte) (j % 8)));
				}
			}
		}
		send_byte(bContentTest, bContentTest.length - 1);
	}

	/**
	 * Builds the same raster as draw_2bitmap but sends each byte as two ASCII characters instead
	 * of raw bytes.
	 */
	public void draw_bitmap_eg(double fX, double fY, Bitmap bitmap, boolean nMode) {
		if (bitmap.getWidth() > 575) {
			return;
		}

		String strSend;
		String strMode = "";
		if (nMode) {
			strMode = "";
		} else {
			strMode = "";
		}

		bitmap = bitmap_converter(bitmap);

		int nWidth = bitmap.getWidth() / 8;
		int nHeight = bitmap.getHeight();
		strSend = String.format("", strMode, nWidth,
				nHeight, (int) (fX * 8.0f), (int) (fY * 8.0f));
		send_str(strSend);
		send_byte((byte) 0x20);

		byte[] bContentTest = new byte[(nWidth * nHeight) + 1];
		for (int i = 0; i < (nHeight * nWidth); i++) {
			bContentTest[i] = 0;
		}
		for (int i = 0; i < nHeight; i++) {
			for (int j = 0; j < bitmap.getWidth(); j++) {
				if (bitmap.getPixel(j, i) == Color.BLACK) {
					bContentTest[i * nWidth + j / 8] = (byte) (bContentTest[i
							* nWidth + j / 8] | 0x80 >> ((byte) (j % 8)));
				}
			}
		}

		for (int i = 0; i < bContentTest.length - 1; i++) {
			// Each nibble is added to 0x30, e.g. 0xA5 becomes 0x3A then 0x35; each character
			// passes through send_byte and is counted, so the data costs two counted bytes per
			// raster byte.
			byte bHig = (byte) (((bContentTest[i] & 0x00F0) >> 4) + 0x30);
			byte bLow = (byte) ((bContentTest[i] & 0x000F) + 0x30);
			send_byte(bHig);
			send_byte(bLow);
		}
		// CR LF closes the encoded data.
		send_byte((byte) 0x0D);
		send_byte((byte) 0x0A);
	}

	/**
	 * Endpoints are scaled by 8 and truncated; the line width is sent as given.
	 */
	public void draw_line(double fStartX, double fStartY, double fEndX,
			double fEndY, int nWidth) {
		String strSend;
		strSend = String.format("LINE %d %d %d %d %d\r\n",
				(int) (fStartX * 8.0f), (int) (fStartY * 8.0f),
				(int) (fEndX * 8.0f), (int) (fEndY * 8.0f), nWidth);
		send_str(strSend);
	}

	public void draw_box(double fStartX, double fStartY, double fEndX,
			double fEndY, int nWidth) {
		String strSend;
		strSend = String.format("BOX %d %d %d %d %d\r\n",
				(int) (fStartX * 8.0f), (int) (fStartY * 8.0f),
				(int) (fEndX * 8.0f), (int) (fEndY * 8.0f), nWidth);
		send_str(strSend);
	}

	public void goto_mark_left() {
		send_byte((byte) 0x0C);
	}

	public void goto_mark_right() {
		send_byte((byte) 0x0E);
	}

	public void goto_mark_label() {
		byte[] bContent = new byte[] {};
		send_byte(bContent);
	}

	public void print_self() {
		byte[] bContent = new byte[] {};
		send_byte(bContent);
	}

	/**
	 * Returns -1 when no 3-byte reply arrives within nTimeOut; otherwise returns the third reply
	 * byte, logged first.
	 */
	public byte get_state(int nTimeOut) {
		byte bState;
		String strMsg;
		byte[] bBackBytes = new byte[3];
		// Discards bytes already waiting so that the 3 bytes read next are the reply to this
		// request.
		BluetoothSPP.SPPFlush();

		// 1D 99
		bBackBytes[0] = 0x1D;
		bBackBytes[1] = (byte) 0x99;
		send_byte(bBackBytes);

		// Recv state
		byte[] bContentServer = new byte[3];

		boolean bRet = BluetoothSPP.SPPReadTimeout(bContentServer, 3, nTimeOut);
		if (!bRet) {
			return -1;
		}
		byte bServerTemp = bContentServer[2];
		strMsg = "";
		// Bits are tested in order 1, 2, 4; ORing in the tested bit leaves the byte unchanged, so
		// the returned state equals the received byte in every branch.
		if ((bServerTemp & 1) != 0) {
			bState = (byte) (0x01 | bServerTemp);
			MessageError = "";
		} else if ((bServerTemp & 2) != 0) {
			bState = (byte) (0x02 | bServerTemp);
			MessageError = "";
		} else if ((bServerTemp & 4) != 0) {
			bState = (byte) (0x04 | bServerTemp);
			MessageError = "";
		} else {
			bState = (byte) (0x00 | bServerTemp);
		}

		strMsg += bState;
		Log.e("", strMsg);
		return bState;
	}

	/**
	 * Renders the whole text box just to measure it, so the result matches what draw_text_box will
	 * send for the same arguments.
	 */
	public int get_text_box_height(int nFontSize, int nRowSpace, int nWidth,
			String strText) {
		Bitmap bitmapText = get_text_image_multi_line(nFontSize, nRowSpace,
				nWidth, strText);
		return bitmapText.getHeight();
	}

	/**
	 * Text is drawn with its baseline at y = nFontSize on a 576 by 300 canvas; the crop must fit
	 * inside it, since Bitmap.createBitmap rejects a region past the source edges.
	 */
	private Bitmap get_text_image(int nFontSize, String strText,
			boolean bUnderline) {
		final int nWidthMax = 576;
		final int nHeightMax = 300;
		int nTextSize = strText.length();
		Bitmap bitmap = Bitmap.createBitmap(nWidthMax, nHeightMax,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		_paint.setColor(Color.BLACK);
		
		// The flag stays on the shared _paint, so the two-argument get_text_image also underlines
		// after a call here with true.
		_paint.setUnderlineText(bUnderline);

		_paint.setTextSize(nFontSize);

		Rect bounds = new Rect();
		_paint.getTextBounds(strText, 0, nTextSize, bounds);
		// Seven extra pixels on the right keep the last glyph from being clipped.
		int nWidth = bounds.width() + 7;
		canvas.drawText(strText, 0, nFontSize, _paint);
		// bounds.top is negative above the baseline, e.g. top -20 and bottom 5 give 25 + 20 = 45
		// rows, less 24 here.
		return Bitmap.createBitmap(bitmap, 0, 0, nWidth, bounds.height()
				- bounds.top - 24);
	}

	private Bitmap get_text_image(int nFontSize, String strText) {
		final int nWidthMax = 576;
		final int nHeightMax = 300;
		int nTextSize = strText.length();
		Bitmap bitmap = Bitmap.createBitmap(nWidthMax, nHeightMax,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		_paint.setColor(Color.BLACK);
		_paint.setTextSize(nFontSize);

		Rect bounds = new Rect();
		_paint.getTextBounds(strText, 0, nTextSize, bounds);
		int nWidth = bounds.width() + 7;
		canvas.drawText(strText, 0, nFontSize, _paint);
		return Bitmap.createBitmap(bitmap, 0, 0, nWidth, bounds.height()
				- bounds.top);
	}

	/**
	 * White text on black, cropped like get_text_image but 15 rows shorter.
	 */
	private Bitmap get_text_image_reverse(int nFontSize, String strText) {
		final int nWidthMax = 576;
		final int nHeightMax = 300;
		int nTextSize = strText.length();
		Bitmap bitmap = Bitmap.createBitmap(nWidthMax, nHeightMax,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		_paint.setColor(Color.WHITE);
		_paint.setTextSize(nFontSize);

		Rect bounds = new Rect();
		_paint.getTextBounds(strText, 0, nTextSize, bounds);
		int nWidth = bounds.width() + 7;
		canvas.drawText(strText, 0, nFontSize, _paint);
		return Bitmap.createBitmap(bitmap, 0, 0, nWidth, bounds.height()
				- bounds.top - 15);
	}

	/**
	 * Returns an ARGB_8888 copy with each pixel set to pure black or white and the alpha kept.
	 */
	public Bitmap gray2Binary(Bitmap graymap) {
		// 得到图形的宽度和高度
		int width = graymap.getWidth();
		int height = graymap.getHeight();

		// A pixel is dark when its weighted grey 0.3R + 0.59G + 0.11B is at most 200, e.g. R = G =
		// B = 100 gives 100.
		int nThreshold = 200;
		boolean nColorSwitch = false;
		// 创建二值化图像
		Bitmap bitmap = graymap.copy(Bitmap.Config.ARGB_8888, true);

		// 遍历原始图像像素,并进行二值化处理
		int color;
		int alphaCode, redCode, greenCode, blueCode;
		int pixelGray;
		// Pixels are visited down each column in turn, and nColorSwitch carries over from the end
		// of one column to the next.
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// 得到当前像素的值
				color = bitmap.getPixel(x, y);
				// 得到Alpha码
				alphaCode = (color & 0xFF000000);
				// 得到Red值
				redCode = (color & 0x00FF0000) >> 16;
				// 得到Green值
				greenCode = (color & 0x0000FF00) >> 8;
				// 得到Blue值
				blueCode = (color & 0x000000FF);
				// 转为灰度值
				pixelGray = (int) (redCode * 0.3 + greenCode * 0.59 + blueCode * 0.11);
				// A dark pixel turns black only if the pixel visited just before it did not, so a
				// run of dark pixels becomes alternating black and white.
				if (pixelGray <= nThreshold && !nColorSwitch) {
					pixelGray = 0x00;
					nColorSwitch = true;
				} else {
					pixelGray = 0xFF;
					nColorSwitch = false;
				}

				// 用新的值构造int类型像素值
				color = alphaCode | (pixelGray << 16) | (pixelGray << 8)
						| pixelGray;

				// 写入新图像
				bitmap.setPixel(x, y, color);
			}
		}
		return bitmap;
	}

	/**
	 * Wraps text into lines no wider than nWidth with StaticLayout; the result is cut off at 800
	 * pixels of height.
	 */
	private Bitmap get_text_image_multi_line(int nFontSize, int nRowSpace,
			int nWidth, String strText) {
		final int nHeightMax = 800;
		TextPaint textPaint = new TextPaint();
		Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeightMax,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		_paint.setColor(Color.BLACK);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(nFontSize);
		// Style and typeface come from _paint, so set_font_style also applies to text boxes.
		textPaint.setStyle(_paint.getStyle());
		textPaint.setTypeface(_paint.getTypeface());

		StaticLayout sl;
		// Line spacing is the normal font height times 1.0 plus nRowSpace pixels.
		sl = new StaticLayout(strText, textPaint, nWidth,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, nRowSpace, true);
		sl.draw(canvas);
		// Crops to the layout's own height so the box uses no blank rows below the last line.
		return Bitmap.createBitmap(bitmap, 0, 0, nWidth, sl.getHeight());
	}

	/**
	 * Draws the source on a white canvas with its width padded to a multiple of 8 and its colour
	 * removed.
	 */
	private Bitmap bitmap_converter(Bitmap bmpSrc) {
		// Rounds the width up to whole bytes, e.g. 100 becomes 104.
		int nWidth = (bmpSrc.getWidth() + 7) / 8 * 8;
		int nHeight = bmpSrc.getHeight();

		Bitmap bmpDest = Bitmap
				.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmpDest);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Zero saturation turns every colour into its grey level before the caller's threshold
		// test.
		cm.setSaturation(0);
		ColorMatrixColorFilter cmf = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(cmf);
		canvas.drawBitmap(bmpSrc, 0, 0, paint);
		return bmpDest;
	}

	/**
	 * Encodes the string and writes it in a single SPPWrite call, without the chunking used by
	 * send_byte(byte[], int).
	 */
	public void send_str(String strData) {
		try {
			CountBTData += strData.getBytes("").length;
		} catch (UnsupportedEncodingException e)
 {
			e.printStackTrace();
		}
		// Once the total passes 35840 bytes this and every later write are dropped until
		// page_creat resets the counter.
		if (CountBTData > 35840) {
			MessageError = "打印机缓存溢出";
			return;
		}

		try {
			BluetoothSPP.SPPWrite(strData.getBytes(""));
		} catch (UnsupportedEncodingException e)
 {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the first nLenght bytes of bContent in 1024-byte chunks with pauses between them.
	 */
	public void send_byte(byte[] bContent, int nLenght) {
		CountBTData += nLenght;
		if (CountBTData > 35840) {
			MessageError = "打印机缓存溢出";
			return;
		}

		// A single call larger than 15360 bytes is dropped, but its length has already been added
		// to CountBTData.
		if (nLenght > 15360) {
			MessageError = "指令数据溢出";
			return;
		}

		byte[] bSendTemp;
		int dwMax = 0;
		int dwLast = nLenght - 0;
		// Full 1024-byte chunks wait 100 ms after each write, and the last part waits 50 ms, e.g.
		// 2500 bytes go out as 1024, 1024 and 452.
		while (dwLast >= 1024) {
			bSendTemp = new byte[1024];
			try {
				System.arraycopy(bContent, dwMax, bSendTemp, 0, 1024);
				BluetoothSPP.SPPWrite(bSendTemp);
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dwMax += 1024;
			dwLast -= 1024;
		}

		if (dwLast > 0) {
			bSendTemp = new byte[dwLast];
			try {
				System.arraycopy(bContent, dwMax, bSendTemp, 0, dwLast);
				BluetoothSPP.SPPWrite(bSendTemp);
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the whole array in one call, with no chunking and no per-call size limit.
	 */
	public void send_byte(byte[] bContent) {
		CountBTData += bContent.length;
		if (CountBTData > 35840) {
			MessageError = "打印机缓存溢出";
			return;
		}

		BluetoothSPP.SPPWrite(bContent);

	}

	/**
	 * Counts and writes a single byte; used for separators, control bytes and the ASCII-encoded
	 * raster.
	 */
	public void send_byte(byte bData) {
		CountBTData += 1;
		if (CountBTData > 35840) {
			MessageError = "打印机缓存溢出";
			return;
		}

		BluetoothSPP.SPPWrite(new byte[] { bData });
	}

	/**
	 * An interrupt ends the wait early and is not reported to the caller.
	 */
	public void wait_ms(int nMs) {
		try {
			Thread.sleep(nMs);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Font choices for set_font_style: the two local GBK entries select printer fonts, and all the
	 * others select Android typefaces.
	 */
	public enum FontName {
		FontLocal_GBK24x24, FontLocal_GBK16x16, FontDefault, FontCustom, FontSerif, FontSans, FontMonospace,
	}
}
