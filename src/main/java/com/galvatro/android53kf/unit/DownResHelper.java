/*
 * Downloads chat voice clips and images on a background thread and reports the result on the
 * thread that owns the shared Handler. downFile picks a URL and a local file from a
 * Tcp53SQSTResponse message, and downloadUpdateFile streams the response body to disk. The outcome
 * is posted as a Message whose arg1 carries the request code. handleMessage then passes it to the
 * one registered listener, with the response object on success or the string "fail" on failure.
 * The first getInitDownResHelper call must come from a thread with a Looper, because the Handler
 * binds to that thread.
 */
package com.galvatro.android53kf.unit;

import android.os.Handler;
import android.os.Message;

import com.galvatro.android53kf.Tcp53Response.Tcp53SQSTResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownResHelper implements Handler.Callback {

	private static final String TAG = "DownResHelper";
	private static DownResHelper downResHelper = null;

	/**
	 * Static, but assigned in the constructor, so it binds to the Looper of whichever thread first
	 * called getInitDownResHelper, and every callback runs on that thread.
	 */
	private static Handler handler;
	/**
	 * Only one listener is held. setBackLinstener replaces any earlier one, and when none is set,
	 * results are only logged.
	 */
	private downResCallBackLinstener backLinstener;
	private static final int What_fail = 0;
	private static final int What_success = 1;

	public interface downResCallBackLinstener {
		public void downResCallback(int requestType, Object obj);
	}

	private DownResHelper() {
		handler = new Handler(this);

	}

	/** 单例 */
	public static DownResHelper getInitDownResHelper() {
		if (downResHelper == null) {
			downResHelper = new DownResHelper();

		}
		return downResHelper;
	}

	/**
	 * Each call starts a new thread, so several downloads may run at once. Request codes other
	 * than 10102 and 10104 do nothing and produce no callback. Any exception, including a rejected
	 * file name or a failed request, is caught and reported as a failure for the same request
	 * code.
	 */
	public void downFile(final int requset, final Object object) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					String download_url;
					File saveFile;
					switch (requset) {
					case 10102:// 对话
						Tcp53SQSTResponse sqstResponse = (Tcp53SQSTResponse) object;
						Log.logD(TAG, "文件路径  " + sqstResponse.getMsg());
						// Throws if the name holds a .. segment, and the catch below turns that
						// into a failure callback.
						checkFileName(sqstResponse.getMsg());
						saveFile = Filestool
								.mkfile(Constants.path_vocie
										+ sqstResponse.getMsg());
						if (sqstResponse.getMsg().toString().indexOf("setting") > 0) {
							download_url = sqstResponse.getMsg();
						} else if (sqstResponse.getMsg().toString()
								.indexOf("[voice]") >= 0) {
							download_url = "http://"
									+ sqstResponse
											.getMsg()
											.replaceAll(
													"\\[voice\\]",
													"")
											.replaceAll(
													"\\[/voice\\]",
													"");
						} else {
							download_url = "http://files.chat.example"
									+ File.separator + sqstResponse.getMsg();
						}
						long result_sqst;
						Message message = Message.obtain();
						result_sqst = downloadUpdateFile(download_url, saveFile);
						message.arg1=requset;
						// A zero-byte body counts as failure, since success needs at least one
						// byte written.
						if (result_sqst > 0) {
							Log.logD(TAG, saveFile.getAbsolutePath() + "下载成功");
							// 图片或者语音的地址不会发生变化了
							sqstResponse.setMsg(sqstResponse.getMsg());
							message.what = What_success;
							message.obj=sqstResponse;
						} else {
							message.what = What_fail;
						}

						handler.sendMessage(message);
						break;
					case 10104:
						Tcp53SQSTResponse sqstResponse_pic = (Tcp53SQSTResponse) object;
						Log.logD(TAG, "文件路径  " + sqstResponse_pic.getMsg());
						checkFileName(sqstResponse_pic.getMsg());
						saveFile = Filestool.mkfile(Constants.path_pic
								+ sqstResponse_pic.getMsg());

						// Same URL rules as the voice case, with [IMG] tags in place of [voice].
						if (sqstResponse_pic.getMsg().toString()
								.indexOf("setting") > 0) {
							download_url = sqstResponse_pic.getMsg();
						} else if (sqstResponse_pic.getMsg().toString()
								.indexOf("[IMG]") >= 0) {
							download_url = "http://"
									+ sqstResponse_pic
											.getMsg()
											.toString()
											.replaceAll(
													"\\[IMG\\]",
													"")
											.replaceAll(
													"\\[\\/IMG\\]",
													"");
						} else {
							download_url = "http://files.chat.example"
									+ File.separator + sqstResponse_pic.getMsg();
						}
						long result_pic;
						Message message_pic = Message.obtain();
						result_pic = downloadUpdateFile(download_url, saveFile);
						message_pic.arg1=requset;
						if (result_pic > 0) {
							Log.logD(TAG, saveFile.getAbsolutePath() + "下载成功");
							// 图片或者语音的地址不会发生变化了
							sqstResponse_pic.setMsg(sqstResponse_pic.getMsg());
							message_pic.what = What_success;
							message_pic.obj=sqstResponse_pic;
						} else {
							message_pic.what = What_fail;
						}

						handler.sendMessage(message_pic);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					android.util.Log.e(TAG, "downFile " + e.toString());
					// 下载出错（如 404）同样通知下载失败
					handler.sendMessage(Message.obtain(handler, What_fail, requset, 0));
				}

			}

		};

		Thread thread = new Thread(runnable, "downResThread");
		thread.start();
	}

	/** 文件名不能离开下载目录 */
	private static void checkFileName(String name) {
		// Splits on both / and backslash, so a/../b.amr yields a, .., b.amr and is rejected.
		// a..b.amr passes, because .. must be a whole segment to be rejected.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				throw new IllegalArgumentException("invalid file name: " + name);
			}
		}
	}

	/**
	 * Download the specified file.
	 * 
	 * @param downloadUrl
	 *            Url to download from
	 * @param saveFile
	 *            File to save to               
	 * @return Size of downloaded content (in bytes)
	 * @throws Exception
	 */
	public  long downloadUpdateFile(final String downloadUrl, final File saveFile)throws Exception
	{
		long downloadTotalSize = 0;
		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection httpConnection = null;
		// Built before the try, so a malformed URL throws before any connection is opened.
		URL url = new URL(downloadUrl);
		try {
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty(
					"User-Agent","PacificHttpClient");
			if (downloadTotalSize > 0) {
				httpConnection.setRequestProperty("RANGE","bytes="+ downloadTotalSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			httpConnection.getContentLength();
			// Only 404 becomes an explicit exception here. For other error codes, getInputStream
			// itself throws.
			int code = httpConnection.getResponseCode();
			if( code == 404 ) {
				throw new Exception("file down fail!");
			}
			input = httpConnection.getInputStream();		
			// Opened without append, so an existing file is overwritten from the start.
			output = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[2048];
			int readsize = 0;
			// Copies in 2048-byte chunks until read returns -1, and the running total is the
			// return value.
			while ( (readsize = input.read(buffer)) > 0) {
				output.write(buffer, 0, readsize);
				downloadTotalSize += readsize;
			}
		}finally{
			// Runs on success and failure alike. An exception from close here replaces any
			// exception already in flight.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
		return downloadTotalSize;
	}

	public downResCallBackLinstener getBackLinstener() {
		return backLinstener;
	}

	public void setBackLinstener(downResCallBackLinstener backLinstener) {
		this.backLinstener = backLinstener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case What_fail:
			if (backLinstener != null) {
				backLinstener.downResCallback(msg.arg1, "fail");
			} else {
				android.util.Log.e(TAG, "是否忘记了写下载监听");
			}
			break;
		case What_success:
			if (backLinstener != null) {
				backLinstener.downResCallback( msg.arg1,msg.obj);
			} else {
				android.util.Log.e(TAG, "是否忘记了写 下载监听");
			}
			break;
		default:
			break;
		}
		return false;
	}
}
