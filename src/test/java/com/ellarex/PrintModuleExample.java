/*
 * Runs the module against a PDF and an address given as system properties, then shows the outcome.
 * It connects and reads the state through PrintHost.call, starts the print directly, waits for one
 * answer per page (counted with PDFBox), and closes. Afterwards it pairs each raster the host
 * parsed with its BITMAP command and draws it as a black-and-white image.
 */
package com.ellarex;

import org.apache.pdfbox.Loader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The print module's start, as the host runtime runs it:
 * mvn -B test -Dtest=PrintModuleExample -Dpdf=label.pdf -Daddress=00:11:22:33:44:55
 * It prints each callback's data and the commands the printer received, and writes each printed
 * raster to target/print-page-N.png.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintModuleExample {

	@Test
	public void run() throws Exception {
		// Without an address no printer end is attached, and the module is asked to connect to an
		// empty address.
		String address = System.getProperty("address", "");
		byte[] pdf = Files.readAllBytes(Paths.get(System.getProperty("pdf")));
		PrintHost host = new PrintHost(true);
		if (!address.isEmpty()) {
			host.printer(address);
		}
		System.out.println("bluetoothConnect: " + host.call("bluetoothConnect", host.option("btAddress", address)));
		System.out.println("bluetoothConnectState: " + host.call("bluetoothConnectState", null));

		int before = host.results.size();
		// Called directly rather than through call, because call waits for one answer and the
		// print answers once per page.
		host.module.printImageTspl(host.option("url", host.serve(pdf)), host.results::add);
		int pages = Loader.loadPDF(pdf).getNumberOfPages();
		for (int page = 1; page <= pages; page++) {
			// before + page is the page-th answer of the print. null means the 60 s wait ran out,
			// so the remaining pages are not awaited.
			Object result = host.await(before + page);
			System.out.println("printImageTspl: " + result);
			if (result == null) {
				break;
			}
		}
		System.out.println("closePrint: " + host.call("closePrint", null));

		List<String> commands = host.commands();
		System.out.println("printer received:");
		commands.forEach(command -> System.out.println("  " + command));
		for (int i = 0; i < host.rasters.size(); i++) {
			// The i-th raster belongs to the i-th BITMAP command, since both are kept in order of
			// arrival.
			String[] size = commands.stream().filter(c -> c.startsWith("BITMAP ")).skip(i).findFirst().get()
					.substring(7).split(",");
			int widthBytes = Integer.parseInt(size[2]);
			int height = Integer.parseInt(size[3]);
			BufferedImage image = new BufferedImage(widthBytes * 8, height, BufferedImage.TYPE_INT_RGB);
			byte[] raster = host.rasters.get(i);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < widthBytes * 8; x++) {
					// The leftmost dot is a byte's high bit, and a 0 bit is black. For example, x
					// = 10 reads byte y * widthBytes + 1 with mask 0x80 >> 2 = 0x20.
					boolean dot = (raster[y * widthBytes + x / 8] & (0x80 >> (x % 8))) == 0;
					image.setRGB(x, y, dot ? 0x000000 : 0xFFFFFF);
				}
			}
			File png = new File("target", "print-page-" + (i + 1) + ".png");
			ImageIO.write(image, "png", png);
			System.out.println("raster " + (i + 1) + ": " + png.getAbsolutePath());
		}
		host.stop();
	}
}
