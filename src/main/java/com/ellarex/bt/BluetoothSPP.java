/*
 * Keeps one Bluetooth RFCOMM connection in static fields and offers blocking open, close, write
 * and read helpers over its streams. OpenPrinter resolves the adapter and device and hands them to
 * SPPOpen, which connects and caches both streams; every later write or read goes through those
 * cached streams and returns false when they are null. Failures come back as false or a short
 * count, with a text message left in Printer.MessageError. SPPOpen reuses any existing socket, so
 * SPPClose must run before a different device can be opened.
 */
package com.ellarex.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothSPP {

	/**
	 * Static connection state shared by every caller in the process.
	 */
	private static BluetoothAdapter myBluetoothAdapter;
	private static BluetoothDevice myDevice;
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static BluetoothSocket mySocket = null;
	private static OutputStream myOutStream = null;
	private static InputStream myInStream = null;

	/**
	 * open
	 * 
	 * @param btAddress bluetooth address
	 * @return boolean
	 */
	public static boolean OpenPrinter(String btAddress) {
		if (btAddress == null || btAddress.isEmpty()) {
			Printer.MessageError = "unlinked";
			return false;
		}
		myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (myBluetoothAdapter == null) {
			Printer.MessageError = "do not support bluetooth";
			return false;
		}
		myDevice = myBluetoothAdapter.getRemoteDevice(btAddress);

		if (myDevice == null) {
			Printer.MessageError = "bluetooth error";
			return false;
		} else
			return SPPOpen(myBluetoothAdapter, myDevice);

	}

	/**
	 * open
	 * 
	 * @param myBluetoothAdapter Bluetooth adapter
	 * @param myDevice           Bluetooth device
	 * @return boolean
	 */
	private static boolean SPPOpen(BluetoothAdapter myBluetoothAdapter, BluetoothDevice myDevice) {
		// Replaces the shared adapter and device before checking that Bluetooth is on.
		BluetoothSPP.myBluetoothAdapter = myBluetoothAdapter;
		BluetoothSPP.myDevice = myDevice;
		if (!BluetoothSPP.myBluetoothAdapter.isEnabled()) {
			Printer.MessageError = "bluetooth is not open";
			return false;
		}

		// An existing socket means already connected: true is returned without checking which
		// device it belongs to.
		if (mySocket == null) {
			try {
				mySocket = BluetoothSPP.myDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				BluetoothSPP.myBluetoothAdapter.isDiscovering();
			} catch (Exception e) {
				return false;
			}
			// connnect
			try {
				mySocket.connect();
			} catch (Exception e) {
				Printer.MessageError = e.getLocalizedMessage();
				// Clearing the socket lets the next SPPOpen call create a fresh one.
				mySocket = null;
				return false;
			}
			boolean succ = true;
			// get stream
			try {
				myOutStream = mySocket.getOutputStream();
			} catch (IOException e) {
				myOutStream = null;
				succ = false;
			}
			try {
				myInStream = mySocket.getInputStream();
			} catch (IOException e) {
				myInStream = null;
				succ = false;
			}
			// Both streams are required; if either could not be obtained, everything is released
			// and the open fails.
			if (!succ) {
				SPPClose();
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * close
	 * 
	 * @return boolean
	 */
	public static boolean SPPClose() {
		// Each resource is closed on its own with errors ignored, and each field is nulled so the
		// next SPPOpen reconnects.
		if (myOutStream != null) {
			try {
				myOutStream.flush();
			} catch (IOException ignored) {
			}
			try {
				myOutStream.close();
			} catch (IOException ignored) {
			}
			myOutStream = null;
		}
		if (myInStream != null) {
			try {
				myInStream.close();
			} catch (IOException ignored) {
			}
			myInStream = null;
		}
		if (mySocket != null) {
			try {
				mySocket.close();
			} catch (IOException e) {
			}
			mySocket = null;
		}

		try {
			// Always blocks an extra half second after closing and always returns true.
			Thread.sleep(500L);
		} catch (InterruptedException ignored) {
		}

		return true;
	}

	/**
	 * send data
	 * 
	 * @param buffer byte array
	 * @return boolean
	 */
	public static boolean SPPWrite(byte[] buffer) {
		return SPPWrite(buffer, buffer.length);
	}

	/**
	 * send data
	 * 
	 * @param buffer byte array
	 * @param count  sending data length
	 * @return boolean
	 */
	private static boolean SPPWrite(byte[] buffer, int count) {
		if (myOutStream == null)
			return false;
		try {
			myOutStream.write(buffer, 0, count);
			try {
				// Pauses count/5 milliseconds with a minimum of 1, e.g. 1000 bytes wait 200 ms and
				// 3 bytes wait 1 ms, so larger writes hold the caller longer.
				Thread.sleep(count / 5 == 0 ? 1 : count / 5);
			} catch (InterruptedException ignored) {
			}
			return true;
		} catch (IOException e) {
			Printer.MessageError = "fail to send data";
			return false;
		}

	}

	/**
	 * Waits half a second, then reads and discards at most 7 waiting bytes; any further bytes stay
	 * in the stream.
	 */
	public static void SPPFlush() {
		if (myInStream == null)
			return;
		byte[] buffer = new byte[7];
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			if (myInStream.available() > 0) {
				try {
					myInStream.read(buffer, 0, buffer.length);
					// 读取后未做处理，这里消耗后就不在使用，为了减少缓冲区的消耗
				} catch (IOException e) {
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects bytes one at a time, each with its own 500 ms wait, until count bytes arrive or a
	 * wait runs out; buffer must hold at least count bytes, and the number actually read is
	 * returned.
	 */
	public static int SPPReadData(byte[] buffer, int count) {
		int readCount = 0;
		byte[] readBuffer = new byte[8];
		while (true) {
			if (!SPPReadTimeout(readBuffer, 1, 500))
				break;
			buffer[readCount] = readBuffer[0];
			readCount++;
			if (readCount >= count)
				break;
		}
		return readCount;
	}

	/**
	 * read data
	 * 
	 * @param buffer byte
	 * @param count  Read length
	 * @return boolean
	 */
	public static boolean SPPRead(byte[] buffer, int count) {
		return SPPReadTimeout(buffer, count, 2000);
	}

	/**
	 * read data when timeout
	 * 
	 * @param buffer  byte data received
	 * @param count   data bytes expect
	 * @param timeout read timeout
	 * @return boolean
	 */
	public static boolean SPPReadTimeout(byte[] buffer, int count, int timeout) {
		int times, i = 0;
		if (null == myInStream) {
			return false;
		}
		// Polls every 50 ms, e.g. 2000 ms gives 40 polls; a timeout under 50 gives no polls and an
		// immediate "timeout".
		times = timeout / 50;
		while (i < times) {
			try {
				// Reads only once count bytes are all available, so fewer bytes are left unread
				// and the call times out.
				if (myInStream.available() >= count) {
					try {
						Log.v("myInStream", "read==" + myInStream.read(buffer, 0, count));
						return true;
					} catch (IOException e) {
						Printer.MessageError = "read bluetooth data error";
						return false;
					}
				}
			} catch (IOException e) {
				Printer.MessageError = "read bluetooth data error";
				return false;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Printer.MessageError = "read bluetooth data error";
				return false;
			}
			i++;
		}
		Printer.MessageError = "timeout";
		return false;
	}

	/**
	 * Unlike SPPReadTimeout this takes partial reads and closes the connection on timeout or
	 * error.
	 */
	public static boolean readState(byte buffer[], int offset, int Length, int timeout) {
		if (myInStream == null)
			return false;
		try {
			int ret;
			int ErrorTimeOut = 200;
			// Timeouts below 200 ms are raised to 200.
			if (timeout < ErrorTimeOut)
				timeout = ErrorTimeOut;
			long start = SystemClock.elapsedRealtime();
			while (true) {
				if (myInStream.available() > 0) {
					ret = myInStream.read(buffer, offset, Length);
					offset += ret;
					Length -= ret;
				}
				if (Length == 0)
					break;
				if (SystemClock.elapsedRealtime() - start > timeout) {
					SPPClose();
					Printer.MessageError = "time out";
					return false;
				}
				Thread.sleep(20);
			}

		} catch (Exception e) {
			Printer.MessageError = "error";
			SPPClose();
			return false;
		}
		return true;
	}
}
