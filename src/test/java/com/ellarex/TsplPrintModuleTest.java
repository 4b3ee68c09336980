/*
 * Checks TsplPrintModule through PrintHost, and checks the Bluetooth helpers directly against
 * Robolectric's shadow sockets. The module tests compare callback codes and the TSPL commands and
 * rasters that the printer end received. The BluetoothSPP and Printer tests feed replies into the
 * socket's input themselves. Each test makes its own PrintHost, and tearDown closes the
 * HPRTPrinterHelper port and the HTTP server so no connection carries over to the next test.
 */
package com.ellarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.ellarex.bt.BluetoothSPP;
import com.ellarex.bt.Printer;
import com.ellarex.bt.PrinterManagerForCPCL;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tspl.HPRTPrinterHelper;

@RunWith(RobolectricTestRunner.class)
public class TsplPrintModuleTest {

	/**
	 * A well-formed Bluetooth address, so only the adapter's state decides whether a connect
	 * succeeds.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	private PrintHost host;

	@After
	public void tearDown() {
		// Runs even when a test fails before closing the port.
		HPRTPrinterHelper.PortClose();
		if (host != null) {
			host.stop();
		}
	}

	private JSONObject connect(boolean bluetoothOn, String address) throws Exception {
		// Replaces host. In connectFailures the earlier hosts are simply dropped; none of them has
		// a server to stop.
		host = new PrintHost(bluetoothOn);
		return (JSONObject) host.call("bluetoothConnect", host.option("btAddress", address));
	}

	@Test
	public void connectsAndReportsState() throws Exception {
		JSONObject result = connect(true, ADDRESS);
		assertEquals(0, result.getIntValue("code"));
		assertEquals("连接成功", result.getString("msg"));
		assertEquals(true, ((JSONObject) host.call("bluetoothConnectState", null)).get("state"));
	}

	@Test
	public void connectFailures() throws Exception {
		// An empty address and a malformed one both give -100, but with different messages. A
		// disabled adapter gives -1.
		JSONObject empty = connect(true, "");
		assertEquals(-100, empty.getIntValue("code"));
		assertEquals("蓝牙地址不能为空", empty.getString("msg"));

		JSONObject off = connect(false, ADDRESS);
		assertEquals(-1, off.getIntValue("code"));
		assertEquals("连接失败", off.getString("msg"));
		assertEquals(false, ((JSONObject) host.call("bluetoothConnectState", null)).get("state"));

		JSONObject invalid = connect(true, "not an address");
		assertEquals(-100, invalid.getIntValue("code"));
		assertEquals("连接异常", invalid.getString("msg"));
	}

	@Test
	public void closeReportsCodeAndDisconnects() throws Exception {
		connect(true, ADDRESS);
		assertEquals(0, ((JSONObject) host.call("closePrint", null)).getIntValue("code"));
		assertEquals(false, ((JSONObject) host.call("bluetoothConnectState", null)).get("state"));
	}

	/** Two 576 x 160 pt pages: the first black on its left half, the second on its right half. */
	private static byte[] twoPagePdf() throws Exception {
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// 288 is half of 576, so the two pages fill opposite halves.
			for (int left : new int[] {0, 288}) {
				// 576 x 160 pt matches the commands checked below: 72 bytes of 8 dots make 576
				// dots per row, over 160 rows.
				PDPage page = new PDPage(new PDRectangle(576, 160));
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					// The rectangle spans the full height, so PDF's bottom-up y axis does not
					// matter.
					content.addRect(left, 0, 288, 160);
					content.fill();
				}
			}
			document.save(out);
			return out.toByteArray();
		}
	}

	@Test
	public void printsEachPdfPage() throws Exception {
		connect(true, ADDRESS);
		host.printer(ADDRESS);
		JSONObject option = host.option("url", host.serve(twoPagePdf()));
		host.module.printImageTspl(option, host.results::add);
		// A call made while the pages print gets its own answer and leaves theirs alone.
		List<Object> state = new ArrayList<>();
		host.module.bluetoothConnectState(null, state::add);
		// Three answers are expected: the connect, then one per page.
		host.await(3);
		// Entry 0 is the connect's result; each page answered 1.
		assertEquals(Arrays.asList(1, 1), host.results.subList(1, 3));
		assertEquals(1, state.size());

		List<String> page = Arrays.asList("SIZE 72 mm,20 mm", "CLS", "BITMAP 0,0,72,160", "PRINT 1,1");
		List<String> commands = host.commands();
		assertEquals(page, commands.subList(0, 4));
		assertEquals(page, commands.subList(4, 8));
		// A black dot is a 0 bit: the first page's left half, the second page's right half.
		byte[] first = host.rasters.get(0);
		byte[] second = host.rasters.get(1);
		// The start of row 80, the middle of 160 rows of 72 bytes. row and row + 71 hold that
		// row's leftmost and rightmost 8 dots.
		int row = 80 * 72;
		assertEquals(0x00, first[row] & 0xFF);
		assertEquals(0xFF, first[row + 71] & 0xFF);
		assertEquals(0xFF, second[row] & 0xFF);
		assertEquals(0x00, second[row + 71] & 0xFF);
	}

	@Test
	public void printReportsFailureWhenNothingIsSentOrNothingIsDownloaded() throws Exception {
		// No connect is made, so nothing can be sent.
		host = new PrintHost(true);
		String url = host.serve(twoPagePdf());
		// The two-page PDF answers 0 once per page, hence await(2). The missing file (a 404) and
		// the bad URL then answer once each, making four answers in all.
		host.module.printImageTspl(host.option("url", url), host.results::add);
		host.await(2);
		host.module.printImageTspl(host.option("url", url.replace("label.pdf", "missing.pdf")), host.results::add);
		host.await(3);
		host.module.printImageTspl(host.option("url", "not a url"), host.results::add);
		host.await(4);
		assertEquals(Arrays.asList(0, 0, 0, 0), host.results);
	}

	@Test
	public void sppWritesReadsAndTimesOut() throws Exception {
		host = new PrintHost(true);
		BluetoothSocket socket = host.printer(ADDRESS);
		assertTrue(BluetoothSPP.OpenPrinter(ADDRESS));

		// The feeder supplies the bytes that the code reads from the socket.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] {7, 8});
		byte[] buffer = new byte[2];
		assertTrue(BluetoothSPP.SPPReadTimeout(buffer, 2, 500));
		assertArrayEquals(new byte[] {7, 8}, buffer);

		// Nothing more was fed, so this waits 200 ms and fails.
		assertFalse(BluetoothSPP.SPPReadTimeout(buffer, 2, 200));
		assertEquals("timeout", Printer.MessageError);

		// readState waits for a reply that comes later.
		new Thread(() -> {
			try {
				Thread.sleep(200);
				shadowOf(socket).getInputStreamFeeder().write(new byte[] {5, 6});
			} catch (Exception ignored) {
			}
		}).start();
		// Offset 0, two bytes, waiting up to 2000 ms; the reply arrives after about 200 ms.
		assertTrue(BluetoothSPP.readState(buffer, 0, 2, 2000));
		assertArrayEquals(new byte[] {5, 6}, buffer);
	}

	@Test
	public void printerStateIsTheThirdStatusByte() throws Exception {
		host = new PrintHost(true);
		// No reader thread from printer here. The thread below reads the sink itself, and two
		// readers would split the bytes between them.
		BluetoothSocket socket = PrintHost.socket(ADDRESS);
		// The printer answers its status request 1D 99 with three bytes.
		Thread printerEnd = new Thread(() -> {
			try {
				byte[] request = new byte[2];
				new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(request);
				// The cast is needed because 0x99 as an int is 153, while the byte read is -103.
				if (request[0] == 0x1D && request[1] == (byte) 0x99) {
					shadowOf(socket).getInputStreamFeeder().write(new byte[] {0, 0, 0x06});
				}
			} catch (IOException ignored) {
			}
		});
		printerEnd.start();
		Printer printer = Printer.getInstance();
		assertTrue(printer.open(ADDRESS));
		// Set beforehand to show that a successful get_state clears it.
		Printer.MessageError = "old";
		assertEquals(0x06, printer.get_state(2000));
		assertEquals("", Printer.MessageError);
	}

	@Test
	public void cpclImageIsHexRowsPaddedToBytes() {
		// 10 dots need 2 bytes per row. Black dot 0 sets the high bit of the first byte (0x80),
		// and black dot 9 sets the second-highest bit of the second byte (0x40). The expected CPCL
		// EG line gives width in bytes 2, height 1, x and y 0, then the hex rows. Unlike the TSPL
		// raster, a black dot is a 1 bit here.
		Bitmap bitmap = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(9, 0, Color.BLACK);
		assertEquals("EG 2 1 0 0 80 40 \r\n", PrinterManagerForCPCL.printImage(bitmap, 0).toString());
	}
}
