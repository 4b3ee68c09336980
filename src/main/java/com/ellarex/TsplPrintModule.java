/*
 * Exposes printer controls to the uni-app JavaScript side: each method receives an options object
 * and a callback, calls the static HPRTPrinterHelper port and print routines, and reports a result
 * object or number through the callback. Connecting opens a Bluetooth port on a background thread
 * and posts the outcome back to the UI thread. Printing downloads a file to external storage,
 * turns its pages into bitmaps with Utility.pdfToBitmap and sends each page as an image job.
 * Printing never opens a port itself, so a successful bluetoothConnect is expected first.
 */
package com.ellarex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ellarex.common.Utility;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tspl.HPRTPrinterHelper;

public class TsplPrintModule extends UniModule {

	/**
	 * Overwritten by every call; the background threads use their captured callback parameter
	 * instead of this field.
	 */
	private JSCallback callback;

	@JSMethod
	public void closePrint(JSONObject option, JSCallback callback) {
		this.callback = callback;
		if (mUniSDKInstance.getContext() instanceof Activity) {
			JSONObject result = new JSONObject();
			try {
				if (HPRTPrinterHelper.PortClose()) {
					result.put("code", 0);
				} else {
					result.put("code", -300);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.put("code", -200);
			}
			this.callback.invoke(result);
		}
	}

	@JSMethod
	public void bluetoothConnectState(JSONObject option, JSCallback callback) {
		this.callback = callback;
		if (mUniSDKInstance.getContext() instanceof Activity) {
			JSONObject result = new JSONObject();
			result.put("state", HPRTPrinterHelper.IsOpened());
			this.callback.invoke(result);
		}
	}

	@JSMethod
	public void bluetoothConnect(JSONObject option, JSCallback callback) {
		this.callback = callback;
		if (mUniSDKInstance.getContext() instanceof Activity) {
			String btAddress = option.getString("btAddress");
			JSONObject result = new JSONObject();
			if (TextUtils.isEmpty(btAddress)) {
				result.put("code", -100);
				result.put("msg", "蓝牙地址不能为空");
				this.callback.invoke(result);
			} else {
				// PortOpen blocks during the Bluetooth connect, so it runs off the UI thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// The "Bluetooth," prefix selects the port type; the returned code
							// goes to the caller unchanged, with 0 treated as success by the
							// message chosen below.
							int code = HPRTPrinterHelper.PortOpen("Bluetooth," + btAddress);
							Activity activity = ((Activity) mUniSDKInstance.getContext());
							// The normal result is delivered on the UI thread, while the exception
							// path below invokes the callback from the worker thread.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									if (code == 0) {
										result.put("msg", "连接成功");
									} else {
										result.put("msg", "连接失败");
									}
									result.put("code", code);
									callback.invoke(result);
								}
							});
						} catch (Exception e) {
							result.put("code", -100);
							result.put("msg", "连接异常");
							callback.invoke(result);
						}
					}
				}.start();
			}
		}
	}

	@JSMethod
	public void printImageTspl(JSONObject option, final JSCallback callback) {
		this.callback = callback;
		final String urlPath = option.getString("url");

		Boolean model = option.getBoolean("model");
		final Boolean newModel = (model == null) ? true : model;

		new Thread() {
			@Override
			public void run() {
				super.run();
				URL url;
				try {
					url = new URL(urlPath);
					// Both timeouts are 5 seconds; any status other than 200 reports 0 and writes
					// no file.
					HttpURLConnection connetion = (HttpURLConnection) url.openConnection();
					connetion.setConnectTimeout(5000);
					connetion.setReadTimeout(5000);
					connetion.connect();
					System.out.println("connection.getResponseCode()=" + connetion.getResponseCode());
					if (connetion.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 1.下载pdf文件
						InputStream inputStream = connetion.getInputStream();
						// Reads one byte at a time and stops when read returns -1 at end of
						// stream.
						byte[] buffer = new byte[1];
						// 存放下载到的byte的容器
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(baos);
						// 循环读取下载到的数据
						int len = inputStream.read(buffer);
						while (len > 0) {
							bos.write(buffer);
							len = inputStream.read(buffer);
						}
						bos.close();
						// The last "/" segment of the URL becomes the file name, so a URL ending
						// in /a/b.pdf saves as download/b.pdf, replacing any file of that name.
						String name = urlPath.split("/")[urlPath.split("/").length - 1];
						String path = Environment.getExternalStorageDirectory() + "/download/" + name;
						System.out.println("name=" + urlPath.split("/"));
						System.out.println("path=" + path);
						// 创建文件并将数据输出成文件
						FileOutputStream fileOutputStream = null;
						// 拼接存放文件的路径
						File file = new File(path);
						fileOutputStream = new FileOutputStream(file);
						fileOutputStream.write(baos.toByteArray());
						fileOutputStream.close();
						connetion.disconnect();
						System.out.println("下载完成");

						if (file.exists()) {
							System.out.println("下载");
							try {
								// 1 调用方法将pdf文件转成 bitmap数组
								List<Bitmap> bitmapList = Utility.pdfToBitmap(mWXSDKInstance.getContext(), file,
										"1", 576);
								// An empty list or a null first page counts as failure and ends
								// the job before anything is sent.
								if (bitmapList == null || bitmapList.size() == 0 || bitmapList.get(0) == null) {
									callback.invoke(0);
									return;
								}
								for (int i = 0; i < bitmapList.size(); i++) {

									Bitmap pageBitmap = bitmapList.get(i);
									// 2 设置打印的图片尺寸
									HPRTPrinterHelper.printAreaSize("" + pageBitmap.getWidth() / 8,
											"" + pageBitmap.getHeight() / 8);
									// 3 判断是否做过小票模板打印分区，如果做过的话则在每次打印小票时必须CLS
									HPRTPrinterHelper.CLS();
									// 4 传入 图像、坐标x、坐标y，是否设置边界距离(默认),打印方式(默认)
									HPRTPrinterHelper.printImage("0", "0", pageBitmap, true, newModel);
									// 5 print 方法执行完毕，则表示为数据流已经传给打印机
									if (HPRTPrinterHelper.Print("1", "1") != -1) {
										callback.invoke(1);
									} else {
										callback.invoke(0);
									}
								}
							} catch (Exception e) {
								System.out.println(e);
								callback.invoke(0);
							}
						}

					} else {
						callback.invoke(0);
					}
				} catch (IOException e) {
					System.out.println(e.getMessage());
					callback.invoke(0);
				}
			}
		}.start();

	}

}
