package tspl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ellarex.bt.BluetoothSPP;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the label printer maker's TSPL helper library, which can't be had here. It
 * sends real TSPL commands (SIZE, CLS, BITMAP, PRINT) over com.ellarex.bt.BluetoothSPP.
 */
public class HPRTPrinterHelper {

	private static boolean opened = false;

	/**
	 * @param portSetting "Bluetooth,<address>"
	 * @return 0 when connected, -1 otherwise
	 */
	public static int PortOpen(String portSetting) {
		opened = BluetoothSPP.OpenPrinter(portSetting.substring(portSetting.indexOf(',') + 1));
		return opened ? 0 : -1;
	}

	public static boolean IsOpened() {
		return opened;
	}

	public static boolean PortClose() {
		opened = false;
		return BluetoothSPP.SPPClose();
	}

	/**
	 * SIZE of the label in millimetres.
	 */
	public static void printAreaSize(String width, String height) {
		send("SIZE " + width + " mm," + height + " mm\r\n");
	}

	public static void CLS() {
		send("CLS\r\n");
	}

	/**
	 * BITMAP of the bitmap's 1-bit raster at (x, y), overwrite mode: a dark pixel is a 0 bit,
	 * which the printer prints. The margin and mode flags of the maker's helper are accepted;
	 * this replacement always sends the plain raster.
	 */
	public static void printImage(String x, String y, Bitmap bitmap, boolean b, boolean newModel) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int widthBytes = (width + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,")
				.getBytes(StandardCharsets.US_ASCII);
		out.write(head, 0, head.length);
		int[] row = new int[width];
		for (int j = 0; j < height; j++) {
			bitmap.getPixels(row, 0, width, 0, j, width, 1);
			for (int i = 0; i < widthBytes; i++) {
				int value = 0xFF;
				for (int bit = 0; bit < 8 && i * 8 + bit < width; bit++) {
					int pixel = row[i * 8 + bit];
					int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
					if (Color.alpha(pixel) >= 128 && gray < 128) {
						value &= ~(0x80 >> bit);
					}
				}
				out.write(value);
			}
		}
		out.write('\r');
		out.write('\n');
		BluetoothSPP.SPPWrite(out.toByteArray());
	}

	/**
	 * @return 1 when PRINT was sent, -1 when nothing could be sent
	 */
	public static int Print(String sets, String copies) {
		return send("PRINT " + sets + "," + copies + "\r\n") ? 1 : -1;
	}

	private static boolean send(String command) {
		return BluetoothSPP.SPPWrite(command.getBytes(StandardCharsets.US_ASCII));
	}
}
