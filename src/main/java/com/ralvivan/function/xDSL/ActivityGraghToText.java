/*
 * Shows one kind of line-test data, named by the "Sort" extra, as a text table of point, frequency
 * and value. The rows start from VDActivityPhyData's copy for that sort; the first row fills the
 * header labels and is then dropped from the rows. Only in MODE_CHANNEL_BIT does the activity run
 * its own XdslManager, which subscribes to channel bits or SNR depending on sortType. Each data
 * callback reshapes large lists with formatPoints and posts them to MessageHandler, which applies
 * a message only when its kind matches sortType. A close broadcast or a screen-off notice finishes
 * the activity.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ActivityGraghToText extends BaseActivity {
	public static final String TAG = "ActivityGraghToText";
	
	/**
	 * Values of the "growse_OR_Test" extra; any value other than MODE_CHANNEL_BIT leaves the
	 * service unstarted here.
	 */
	public static final int MODE_CHANNEL_BIT=1;
	public static final int MODE_SNR=2;
	
	/**
	 * One message code per data kind; handleMessage compares each with sortType before applying
	 * its list.
	 */
	public static final int MSG_CHANNEL_BIT_DATA=5579;
	public static final int MSG_HLOG_DATA=5599;
	public static final int MSG_QLN_DATA=5583;
	public static final int MSG_SNR_DATA=5589;
	
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	FrequencyValueAdapter adapter;
	int testMode=0;
	/**
	 * Holds the "Sort" extra, compared with string resources to pick the subscription and which
	 * messages update the list; it stays null when the intent has no extras.
	 */
	String sortType=null;
	
	/**
	 * Lists of more than 6000 points are rebuilt with the point index as name and index times
	 * 4.3125 as frequency, keeping only each Value; for i = 2 the frequency is 8.625, written
	 * "8.6". Lists of 6000 or fewer come back as the same object, unchanged.
	 */
	public List<Map<String,String>> formatPoints(List<Map<String,String>> src){
		
		if(src.size()>(6000)){
			List<Map<String,String>> rst=new ArrayList<Map<String,String>>();
			for(int i=0;i<src.size();i++){
				Map<String,String> entry=new HashMap<String,String>();
				// Locale.ENGLISH keeps the dot as decimal separator whatever the device locale.
				entry.put("name", String.format(Locale.ENGLISH, "%d", i));
				entry.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", i*4.3125F));
				
				entry.put("Value", src.get(i).get("Value"));
				rst.add(entry);
			}
			return rst;
		}else{
			return src;
		}
		
	}
	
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

	XdslManager xdslManager=new XdslManager(this,TAG) {
		protected void onServiceBound(ComponentName name, IBinder service){
			try {
				// Only channel bits and SNR are subscribed; for any other sortType no subscription
				// is made.
				if(sortType.equals(getString(R.string.idChannelBitData))){
					this.subscribe(new ModemCommands.DataKind[]{
							ModemCommands.DataKind.ChannelBits
					});
				}else if(sortType.equals(getString(R.string.idSNRData))){
					this.subscribe(new ModemCommands.DataKind[]{
							ModemCommands.DataKind.SNRinfo
					});
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// HLog and QLN lists are posted too, but handleMessage uses them only when sortType names
		// that kind.
		public void onHLogInfo(List<Bundle> obtainHLogInfo){
			if(obtainHLogInfo!=null){
				Message msg=handler.obtainMessage(
						MSG_HLOG_DATA, 0, 0,
						formatPoints(this.toMapList(obtainHLogInfo))	);
				handler.sendMessage(msg);
			}
		};
		
		public void onChannelBits(List<Bundle> obtainCLBits) {
			if(obtainCLBits!=null){
				Message msg=handler.obtainMessage(
						MSG_CHANNEL_BIT_DATA, 0, 0,
						formatPoints(this.toMapList(obtainCLBits))	);
				handler.sendMessage(msg);
			}
		};
		
		protected void onScreenOff(){
            ((ActivityGraghToText)context).setResult(555);
			Message msg=handler.obtainMessage(MSG_FINISH);
			handler.sendMessage(msg);
		};
	
		public void onQlnInfo(List<Bundle> obtainQLNInfo) {
			if(obtainQLNInfo!=null){
				Message msg=handler.obtainMessage(
						MSG_QLN_DATA, 0, 0,
						formatPoints(this.toMapList(obtainQLNInfo))	);
				handler.sendMessage(msg);
			}
		};
		
		public void onSnrInfo(List<Bundle> obtainSnrInfo) {
			if(obtainSnrInfo!=null){
				Message msg=handler.obtainMessage(
						MSG_SNR_DATA, 0, 0,
						formatPoints(
								this.toMapList(obtainSnrInfo)
							)
					);
				handler.sendMessage(msg);
			}
		};
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xdslphygraghtext);
		
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			testMode=extras.getInt("growse_OR_Test");
			sortType=extras.getString("Sort");
		}
		
		setTitle(sortType);

		ListView mlistviewshowtext = (ListView) findViewById(R.id.idlistviewGragh_ShowingTextResult);
		// Row 0 of this copy supplies the header labels below; updateList later drops it from the
		// rows.
		dataList.addAll(VDActivityPhyData.getChannelDataCopy(this,sortType));
		
		adapter = new FrequencyValueAdapter(this, dataList);
		mlistviewshowtext.setAdapter(adapter);
		mlistviewshowtext.setVerticalScrollBarEnabled(true);
		TextView name=(TextView)findViewById(R.id.phydata_name);
		TextView up=(TextView)findViewById(R.id.phydata_up);
		TextView down=(TextView)findViewById(R.id.phydata_down);
		// An empty copy makes get(0) throw; the exception is only logged and the labels keep their
		// layout text.
		try {
			name.setText((String)dataList.get(0).get("name"));
			up.setText((String)dataList.get(0).get("Frequnce"));
			down.setText((String)dataList.get(0).get("Value"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateList(VDActivityPhyData.getChannelDataCopy(this,sortType));
		//模式为1时，自行启动服务
		if(testMode==MODE_CHANNEL_BIT){
			xdslManager.start();
		}
		registerCloseReceiver();
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		// Pairs with the onCreate condition, so stop runs only when start did.
		if(testMode==MODE_CHANNEL_BIT){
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
				XLog.error(ActivityChannelbitText.TAG,"!!!!!!!! handleMessage Received msg , do finish");
				finish();
			}
			if (msg.what == MSG_CHANNEL_BIT_DATA) {
				// Channel bit data is applied only when this screen shows channel bits, so data of
				// another kind never replaces the rows.
				if(sortType.equals(getString(R.string.idChannelBitData))){
					XLog.error(ActivityChannelbitText.TAG,"!!!!!!!! handleMessage mhandleid_NewChannelBitReceived");		
					if(msg.obj!=null){
						List autobundles=(List) msg.obj;
						List<Map<String, Object>> list = ResultTables.ChannelTable.getInstance(ActivityGraghToText.this)
								.convert(autobundles);	
						updateList(list);
					}
				}
			}
			if (msg.what == MSG_SNR_DATA ) {
				XLog.error(ActivityChannelbitText.TAG,"********* handleMessage mhandleid_NewSNRReceived");
				if(msg.obj!=null && sortType.equals(getString(R.string.idSNRData))){
					
					List bundles=(List) msg.obj;
					// SNR rows go through the same ChannelTable conversion as channel bits.
					List<Map<String, Object>> list=ResultTables.ChannelTable.getInstance(ActivityGraghToText.this).convert(bundles);
					updateList(list);
				}
			}
			// HLog and QLN use the same conversion and are applied only when sortType names them.
			if (msg.what == MSG_HLOG_DATA && msg.obj!=null && sortType.equals(getString(R.string.idHLOGData)	)) {
					List bundles=(List) msg.obj;
					List<Map<String, Object>> list=ResultTables.ChannelTable.getInstance(ActivityGraghToText.this).convert(bundles);
					updateList(list);
			}
			if (msg.what == MSG_QLN_DATA && msg.obj!=null && sortType.equals(getString(R.string.idQLNData))
					) {
					List bundles=(List) msg.obj;
					List<Map<String, Object>> list=ResultTables.ChannelTable.getInstance(ActivityGraghToText.this).convert(bundles);
					updateList(list);
			}
		}

	}
	

	
	/**
	 * Refills the list object the adapter holds and drops row 0 as the header; if convert returns
	 * 10 maps, 9 rows show.
	 */
	protected void updateList(List<Map<String, Object>> newsource){
		dataList.clear();
		dataList.addAll(newsource);
		if(dataList!=null && dataList.size()>0)
			dataList.remove(0);
		adapter.notifyDataSetChanged();
	}

}
