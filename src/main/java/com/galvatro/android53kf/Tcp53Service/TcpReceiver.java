package com.galvatro.android53kf.Tcp53Service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvatro.android53kf.unit.ConfigManger;

/**
 * Registered while the app update downloads: when the download saved under AppDownId completes,
 * hands its file to Tcp53ConnectService, which unregisters this receiver and opens the installer.
 */
public class TcpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id != ConfigManger.getInstance(context).getLong("AppDownId"))
			return;
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		android.os.Message msg = Tcp53ConnectService.getHandler().obtainMessage(
				Tcp53ConnectService.Service_handler_down_app_over, manager.getUriForDownloadedFile(id));
		msg.sendToTarget();
	}
}
