/*
 * Replaces PdfRenderer and its Page for Robolectric using PDFBox. The renderer's constructor reads
 * the whole descriptor into a PDDocument. openPage builds a real Page whose shadow constructor
 * finds this shadow again through Shadow.extract, so every page reads the one document. A page's
 * size is its crop box in points, and render draws the page scaled to the bitmap's width.
 */
package com.ellarex.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stands in for the platform's native PDF renderer, which Robolectric lacks: pages are rendered
 * with PDFBox into the given Bitmap. Registered in robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	/**
	 * The PdfRenderer this shadow belongs to, handed to each Page so that the page's shadow can
	 * reach document.
	 */
	@RealObject
	private PdfRenderer realRenderer;
	private PDDocument document;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		// AutoCloseInputStream closes the descriptor when the try ends. A PDF that fails to parse
		// throws IOException from the constructor.
		try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(input)) {
			document = Loader.loadPDF(in.readAllBytes());
		}
	}

	@Implementation
	protected int getPageCount() {
		return document.getNumberOfPages();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		// Calls Page's constructor (renderer, index) by reflection, and Robolectric routes it to
		// ShadowPage's __constructor__. The index is not checked here.
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException {
		document.close();
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {
		private ShadowPdfRenderer renderer;
		private int index;

		@Implementation
		protected void __constructor__(PdfRenderer outer, int index) {
			// Shadow.extract gives the shadow of the outer renderer, through which document is
			// read.
			this.renderer = Shadow.extract(outer);
			this.index = index;
		}

		private PDRectangle box() {
			return renderer.document.getPage(index).getCropBox();
		}

		@Implementation
		protected int getWidth() {
			// Points are truncated to int, so a 576 x 160 pt page reports 576 by 160.
			return (int) box().getWidth();
		}

		@Implementation
		protected int getHeight() {
			return (int) box().getHeight();
		}

		/** Renders the whole page scaled to the bitmap; clip and transform are not supported. */
		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			// One scale for both axes keeps the page's proportions. A 576-pt-wide page renders at
			// scale 1 into a 576-pixel bitmap, and at scale 2 into a 1152-pixel one. destClip,
			// transform and renderMode are ignored.
			float scale = destination.getWidth() / box().getWidth();
			BufferedImage image;
			try {
				image = new PDFRenderer(renderer.document).renderImage(index, scale, ImageType.RGB);
			} catch (IOException e) {
				// render declares no checked exception, so an IOException is rethrown unchecked.
				throw new UncheckedIOException(e);
			}
			// Copies only the overlap, so neither side is overrun. Bitmap pixels beyond the
			// rendered image keep their values.
			int width = Math.min(image.getWidth(), destination.getWidth());
			int height = Math.min(image.getHeight(), destination.getHeight());
			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			destination.setPixels(pixels, 0, width, 0, 0, width, height);
		}

		@Implementation
		protected void close() {
		}
	}
}
