/*
 * Reacts to connectivity broadcasts by messaging the Handlers exposed by Tcp53ConnectService and
 * ConnVistorsService, using Filestool.getNetWorkType to choose between a restart message and a
 * stop message.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kf.visitors.service.ConnVistorsService;
import com.galvatro.android53kf.unit.Filestool;

/**
 * 网络变化广播
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A positive network type counts as connected and sends Service_handler_reStart_service to
		// both services; zero or below sends Sercice_handler_stop_head.
		if(Filestool.getNetWorkType(context)>0){
			// Each handler is checked for null before use, so a service whose static handler is
			// not set is skipped while the other still gets its message.
			if(Tcp53ConnectService.getHandler()!=null){
				Tcp53ConnectService.getHandler().sendEmptyMessage(Tcp53ConnectService.Service_handler_reStart_service);
			}
			if(ConnVistorsService.getHandler()!=null){
				ConnVistorsService.getHandler().sendEmptyMessage(ConnVistorsService.Service_handler_reStart_service);
			}
		}else{
			if(Tcp53ConnectService.getHandler()!=null){
				Tcp53ConnectService.getHandler().sendEmptyMessage(Tcp53ConnectService.Sercice_handler_stop_head);
			}
			if(ConnVistorsService.getHandler()!=null){
				ConnVistorsService.getHandler().sendEmptyMessage(ConnVistorsService.Sercice_handler_stop_head);
			}
		}
	}
}
