/*
 * Renders PDF pages to bitmaps with the platform PdfRenderer, one page at a time, closing each
 * page before the next opens.
 */
package com.ellarex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utility {

	/**
	 * Renders the PDF's pages, from the given page (1-based) to the last, into bitmaps of the given
	 * width on white; each height keeps its page's proportion.
	 */
	public static List<Bitmap> pdfToBitmap(Context context, File pdf, String page, int width) throws IOException {
		List<Bitmap> bitmaps = new ArrayList<>();
		PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
		try {
			// page is a 1-based number as text. "1" renders every page, and a number past the last
			// page gives an empty list. Text that is not a number throws NumberFormatException
			// before any page opens.
			for (int i = Integer.parseInt(page) - 1; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page pdfPage = renderer.openPage(i);
				// Integer maths, multiplying before dividing: a width of 1000 on a 612 x 792 page
				// gives 792000 / 612 = 1294.
				int height = width * pdfPage.getHeight() / pdfPage.getWidth();
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// Painting the bitmap white first gives pages a white background instead of a
				// transparent one.
				bitmap.eraseColor(Color.WHITE);
				pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
				pdfPage.close();
				bitmaps.add(bitmap);
			}
		} finally {
			renderer.close();
		}
		return bitmaps;
	}
}
