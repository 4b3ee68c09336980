/*
 * Builds a Robolectric setting in which TsplPrintModule runs as it does under its host, and
 * records what the module sends. The constructor wires an Activity and the default adapter into
 * the module. call and await drive a module method and collect its callback data in results, and
 * serve gives the module a URL to download from. printer starts a thread that copies every byte
 * written to a printer socket into received, which commands later splits into text lines and
 * BITMAP rasters. stop ends the server and belongs after each use of serve.
 */
package com.ellarex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ellarex.bt.BluetoothSPP;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The host runtime's part, shared by the tests and the example: an Activity as the module's
 * context, the Bluetooth adapter, a loopback HTTP server for the PDF, and the printer's end of the
 * socket, whose received bytes are split into TSPL commands.
 */
class PrintHost {

	final TsplPrintModule module = new TsplPrintModule();
	/**
	 * Every callback appends here. The list is synchronized because the test thread polls its size
	 * in await while answers may be added from another thread.
	 */
	final List<Object> results = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Filled by commands with one raster per BITMAP command, in order of arrival. It is cleared on
	 * each call, so index i matches the i-th BITMAP of the latest result.
	 */
	final List<byte[]> rasters = new ArrayList<>();
	/**
	 * The reader thread started by printer writes here, and commands copies it; both do so under
	 * this object's own lock.
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private HttpServer server;

	/**
	 * bluetoothOn sets the shadow adapter's enabled state, so a test can make a connect fail. Both
	 * SDK instance fields point to the one instance built on the Activity.
	 */
	PrintHost(boolean bluetoothOn) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		module.mUniSDKInstance = new UniModule.SDKInstance(activity);
		module.mWXSDKInstance = module.mUniSDKInstance;
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
	}

	JSONObject option(String key, Object value) {
		JSONObject option = new JSONObject();
		option.put(key, value);
		return option;
	}

	/** Calls the module as the host does and waits for the callback's data. */
	Object call(String method, JSONObject option) throws Exception {
		// The size is taken before the call, so await returns the first answer added after it.
		// option may be null and is passed on as it is.
		int before = results.size();
		TsplPrintModule.class.getMethod(method, JSONObject.class, com.taobao.weex.bridge.JSCallback.class)
				.invoke(module, option, (com.taobao.weex.bridge.JSCallback) results::add);
		return await(before + 1);
	}

	/**
	 * count is the total size to reach, counted from 1. With one result already present, await(3)
	 * waits for two more and returns results.get(2). Each pass runs pending main-looper work,
	 * where posted callbacks are delivered; after 60 s it gives null.
	 */
	Object await(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (results.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return results.size() >= count ? results.get(count - 1) : null;
	}

	/** Serves the PDF on 127.0.0.1 and returns its URL. */
	String serve(byte[] pdf) throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under /label.pdf have a handler, so any other path, such as /missing.pdf,
		// gets HttpServer's 404.
		server.createContext("/label.pdf", exchange -> {
			// The length is given up front. For an empty array, 0 would make HttpServer send a
			// chunked body instead.
			exchange.sendResponseHeaders(200, pdf.length);
			exchange.getResponseBody().write(pdf);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/label.pdf";
	}

	/** Reads what the printer at this address receives. */
	BluetoothSocket printer(String address) throws IOException {
		BluetoothSocket socket = socket(address);
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				// Runs until the sink ends or throws. Each chunk is appended under the same lock
				// that commands takes.
				for (int n; (n = sink.read(buffer)) > 0; ) {
					synchronized (received) {
						received.write(buffer, 0, n);
					}
				}
			} catch (IOException ignored) {
				// the writing thread ended
			}
		});
		// A daemon, so a reader still blocked on the sink does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		return socket;
	}

	/**
	 * Static, so a test can take a socket for the address without the reader thread that printer
	 * starts.
	 */
	static BluetoothSocket socket(String address) throws IOException {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(BluetoothSPP.SPP_UUID);
	}

	/** Text commands as lines; each BITMAP as its x, y, width in bytes and height, its raster kept. */
	List<String> commands() throws InterruptedException {
		// A pipe's reader sees new bytes within a second.
		Thread.sleep(1200);
		// A snapshot taken under the lock; bytes arriving later are left for the next call.
		byte[] data;
		synchronized (received) {
			data = received.toByteArray();
		}
		List<String> commands = new ArrayList<>();
		rasters.clear();
		int i = 0;
		while (i < data.length) {
			// Compares the next seven bytes (fewer at the end of the data) with "BITMAP ".
			if (new String(data, i, Math.min(7, data.length - i)).equals("BITMAP ")) {
				// Leaves comma one past the fifth comma, which follows x, y, width in bytes,
				// height and mode. That position is where the raster starts.
				int comma = i;
				for (int fields = 0; fields < 5; comma++) {
					fields += data[comma] == ',' ? 1 : 0;
				}
				// For "BITMAP 0,0,72,160,0," the header is "0,0,72,160,0" and size is 72 * 160 =
				// 11520 bytes. The mode is left out of the recorded command.
				String[] head = new String(data, i + 7, comma - i - 8).split(",");
				int size = Integer.parseInt(head[2]) * Integer.parseInt(head[3]);
				rasters.add(Arrays.copyOfRange(data, comma, comma + size));
				commands.add("BITMAP " + head[0] + "," + head[1] + "," + head[2] + "," + head[3]);
				// Skips the raster and the two bytes that follow it.
				i = comma + size + 2;
			} else {
				// Any other command runs to the next '\n'. trim drops a '\r' and spaces, and the
				// last line may lack its '\n'.
				int end = i;
				while (end < data.length && data[end] != '\n') {
					end++;
				}
				commands.add(new String(data, i, end - i).trim());
				i = end + 1;
			}
		}
		return commands;
	}

	void stop() {
		// serve may never have been called.
		if (server != null) {
			server.stop(0);
		}
	}
}
