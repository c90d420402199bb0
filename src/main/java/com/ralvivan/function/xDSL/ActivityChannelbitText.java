/*
 * Shows channel bit data as a scrolling text table. The rows start from a copy held by
 * ActivityPhyData; its first row fills the three header labels and is then dropped from the rows.
 * When no extras are passed, the activity starts its own XdslManager, which subscribes to channel
 * bits once the service binds, and each callback posts the converted rows to MessageHandler, which
 * replaces the list on the main thread. A close broadcast or a screen-off notice finishes the
 * activity, the latter with result code 555.
 */
package com.ralvivan.function.xDSL;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.ListView;
import android.widget.TextView;

import app.modem.ModemCommands;
import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.xDSL.adapter.FrequencyValueAdapter;
import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.function.xDSL.service.XdslUtils.ResultTables;
import com.ralvivan.function.xDSL.service.XdslUtils.XLog;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityChannelbitText extends BaseActivity {
	public static final String TAG = "ActivityChannelbitText";
	
	/**
	 * MSG_NEW_DATA carries a list of maps in obj; MSG_FINISH carries nothing.
	 */
	public static final int MSG_NEW_DATA=5579;
	
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	FrequencyValueAdapter adapter;
	/**
	 * Stays null unless the launching intent has extras; Bundle.getInt yields 0 for a missing key,
	 * so any extras bundle makes this non-null and keeps the service from being started here.
	 */
	Object testMode=null;
	
	public static final int MSG_FINISH=5577;

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BROADCAST_ACTION_CLOSE_XDSL")) {
				finish();
			}
		}
	};

	/**
	 * 注册接收广播，用来关闭本界面
	 */
	public void registerCloseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_ACTION_CLOSE_XDSL");
		registerReceiver(closeReceiver, filter);
	}

	/**
	 * Callbacks hand data to handler instead of touching views, so the list is only changed inside
	 * handleMessage on the main thread.
	 */
	XdslManager xdslManager=new XdslManager(this,TAG) {
		protected void onServiceBound(ComponentName name, IBinder service){
			try {
				this.subscribe(new ModemCommands.DataKind[]{
					ModemCommands.DataKind.ChannelBits
				});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public void onChannelBits(List<Bundle> obtainCLBits) {
			if(obtainCLBits!=null){
				// Null lists are ignored, so the rows already shown stay until a non-null update
				// arrives.
				Message msg=handler.obtainMessage(MSG_NEW_DATA, 0, 0, this.toMapList(obtainCLBits));
				handler.sendMessage(msg);
			}
		};
		
		protected void onScreenOff(){
            ((ActivityChannelbitText)context).setResult(555);
			Message msg=handler.obtainMessage(MSG_FINISH);
			handler.sendMessage(msg);
		};
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xdslphychannelbittext);
		ListView mlistviewshowtext = (ListView) findViewById(R.id.idlistviewChannelBit_ShowingTextResult);
		// Unlike updateList, this keeps row 0, so the labels below can read the header from it.
		dataList.addAll(ActivityPhyData.copyChannelBitList());
		
		Bundle extras=getIntent().getExtras(); 
		if(extras!=null){
			testMode=extras.getInt("growse_OR_Test");
		}
		
		adapter = new FrequencyValueAdapter(this, dataList);
		mlistviewshowtext.setAdapter(adapter);
		mlistviewshowtext.setVerticalScrollBarEnabled(true);
		TextView name=(TextView)findViewById(R.id.phydata_name);
		TextView up=(TextView)findViewById(R.id.phydata_up);
		TextView down=(TextView)findViewById(R.id.phydata_down);
		// With an empty copy get(0) throws; the exception is only logged and the labels keep their
		// layout text.
		try {
			name.setText((String)dataList.get(0).get("name"));
			up.setText((String)dataList.get(0).get("Frequnce"));
			down.setText((String)dataList.get(0).get("Value"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A second copy replaces the rows with row 0 removed, so the header appears only in the
		// labels.
		updateList(ActivityPhyData.copyChannelBitList());
		
		//未传入模式时，自行启动服务
		if(testMode==null){
			xdslManager.start();
		}
		registerCloseReceiver();
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		// Mirrors the onCreate condition, so stop runs only when this activity called start.
		if(testMode==null){
			xdslManager.stop();
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	MessageHandler handler=new MessageHandler();
	
	
	/**
	 * 在主线程处理服务发来的消息并刷新列表
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_FINISH) {
				XLog.error(TAG,"!!!!!!!! handleMessage Received msg , do finish");
				finish();
			}
			if (msg.what == MSG_NEW_DATA) {
				XLog.error(TAG,"!!!!!!!! handleMessage mhandleid_NewChannelBitReceived");		
				if(msg.obj!=null){
					List autobundles=(List) msg.obj;
					List<Map<String, Object>> list = ResultTables.ChannelTable.getInstance(ActivityChannelbitText.this)
							.convert(autobundles);	
					updateList(list);
				}
			}
		}
	}
	
	
	/**
	 * Refills the same list object the adapter holds, then drops the first row as the header; e.g.
	 * 5 incoming maps show as 4 rows, and an empty source leaves an empty list.
	 */
	protected void updateList(List<Map<String, Object>> newsource){
		dataList.clear();
		dataList.addAll(newsource);
		if(dataList!=null && dataList.size()>0)
			dataList.remove(0);
		adapter.notifyDataSetChanged();
	}

}
