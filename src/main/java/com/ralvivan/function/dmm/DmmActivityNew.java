/*
 * Drives a handheld multimeter through a DmmCommander. Buttons in MainViews queue TestState values
 * on a StateHandler that runs on its own HandlerThread; it makes the blocking device read and
 * passes each DmmResult to a MainViews callback, which updates the screen on the UI thread. A
 * single test keeps re-queuing itself for live readings. The auto button chains DC, AC, repeated
 * loop resistance, capacitance and insulation, tagging each step in pendingState (11 to 15) so
 * only the matching callback advances. Close, back and ACTION_FINISH go through waitForSafety,
 * which queues Uninit and polls measureState for the handler's verdict, while screen broadcasts
 * and uiHandler messages release and re-initialise the device.
 */
package com.ralvivan.function.dmm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import io.text.util.config.DeviceConfig;
import app.device.DeviceInfo;
import io.text.device.control.Contract;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.dmm.DmmCommander.DmmResult;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.watermelon.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Most fields below are read and written from both the UI thread and the StateHandler thread; only
 * the StateHandler's pendingStates list is accessed under a lock.
 */
public class DmmActivityNew extends BaseActivity {
	private static final String CLASS_TAG = "DmmActivityNew";
	/**
	 * Also passed as the wake lock tag in initDevice.
	 */
	public String logTag = CLASS_TAG;

	/**
	 * Broadcast action registered in registerScreenReceiver; receiving it clears canExit, so the
	 * save prompt is skipped and the screen closes or waits for safety.
	 */
	public static final String ACTION_FINISH = "ACTION_FINISH_DMM";

	/**
	 * Id of the button that started the running test; every result callback compares it to decide
	 * which views to update, and the value -1 set on screen off matches no branch.
	 */
	public int currentItemId = 0;

	/**
	 * Tags the step a result belongs to: 0 (MODE_0) for a single test, 11 to 15 for the auto steps
	 * DC, AC, LR, CP and IS, and -1 after onPause so no auto branch matches.
	 */
	public int pendingState = 0;

	/**
	 * This constant and the six after it are the message codes that uiHandler switches on.
	 */
	final public int msgNotClosable = 5;

	final public int msgDisconnect = 6;

	final public int msgEnableAll = 7;

	final public int msgSavePrompt = 9;

	final public int msgReserved = 10;

	final public int msgResume = 11;

	final public int msgDisableAll = 12;


	/**
	 * Each value plays two roles: MODE_0 is the request state for a single test, while MODE_1 and
	 * MODE_2 are also values of measureState.
	 */
	private static final int MODE_0 = 0;
	private static final int MODE_1 = 1;
	private static final int MODE_2 = 2;

	/**
	 * Created in initDevice on a HandlerThread's looper; all device reads, releases and
	 * recreations go through it so they never overlap.
	 */
	private StateHandler stateHandler;

	public ExclusionChecker deviceHelper;// 获取互斥器

	/**
	 * Set true only after Init finds the device; close, back and ACTION_FINISH then go through
	 * waitForSafety instead of finishing at once.
	 */
	public boolean testing = false;

	ProgressDialog progressDialog;

	/**
	 * Replaced on screen on when DeviceInfo reports that it releases on screen off, so code should
	 * read this field at each use rather than cache it.
	 */
	private DmmCommander device = null;

	/**
	 * Uninit is handled before the dispatch switch in processMessages; the other values select
	 * which device read runs.
	 */
	private enum TestState {
		Init, Dc, Ac, Cp, Lr, Is, Uninit, IfCanExit, Active
	}

	/**
	 * Counts the loop resistance readings taken in the auto run; -1 set on screen on makes
	 * onLrResult stop the loop.
	 */
	public int loopIndex = 0;// 本轮测试的序号

	/**
	 * Net error count for the auto loop resistance step: errors add one, normal readings subtract
	 * one, and reaching 3 ends the loop early.
	 */
	public int loopRetry = 0;

	/**
	 * With loopIndex starting at 0, the auto loop resistance step takes maxLoops + 1 readings (36
	 * here) and records only the last.
	 */
	public int maxLoops = 35;

	final public int maxSamples = 153;

	/**
	 * Values: 0 is waiting, 1 (MODE_1) is not safe to close, 2 (MODE_2) is safe and the device is
	 * released, and 3 means readIfCanExit gave no reply.
	 */
	public int measureState = 0;// 异步任务倒计时,准备关闭程序的结束判断依据

	/**
	 * While true, the handler skips every device read; set on pause, screen off and waitForSafety,
	 * and cleared by msgResume or a non-safe Uninit reply.
	 */
	public boolean paused = false;// 某一项测试已退出

	/**
	 * Only gates the save prompt in waitForSafety: when false, the screen closes without asking to
	 * save.
	 */
	public boolean canExit = true;// 是否可以马上退出

	/**
	 * While true, every request method except requestDc drops requests whose state is not MODE_0,
	 * so a running auto sequence stops at its next step.
	 */
	boolean screenOff = false;

	/**
	 * Runs processMessages on the HandlerThread looper; the messages themselves carry no data,
	 * since the work list lives in pendingStates.
	 */
	private final class StateHandler extends Handler {

		/**
		 * Guarded by its own monitor: enqueue appends on the caller's thread and processMessages
		 * drains it on the handler thread.
		 */
		ArrayList<TestState> pendingStates = new ArrayList<TestState>();

		public StateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// An InterruptedException is printed and swallowed, so the looper keeps taking
				// messages.
				processMessages(msg);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * State of the last dispatched read; used to send readEndAc or readEndLr when the next
		 * state differs, and set to null once the device is released.
		 */
		private TestState currentState;

		/**
		 * Drains every queued state, but only the last Uninit and the last state after it matter.
		 * For example, a queue of Dc, Ac, Ac runs one AC read, and a queue of Dc, Uninit, Lr
		 * performs only the exit check.
		 */
		private void processMessages(Message msg) throws InterruptedException {
			ArrayList<TestState> states = new ArrayList<TestState>();
			// normal
			synchronized (pendingStates) {
				// enqueue sends one message per call, so after one message has drained the list,
				// the later messages land here and return.
				if (pendingStates.size() == 0) {
					return;
				}
				// The list is copied and cleared inside the lock so device calls below run without
				// holding it.
				states.addAll(pendingStates);
				pendingStates.clear();
				TestState lastState = states.get(states.size() - 1);
			}

			// check uninit(special)
			int uninitIndex = states.lastIndexOf(TestState.Uninit);
			// The exit check takes priority: every state up to and including the last Uninit is
			// dropped, and each branch returns, so states after it are discarded too.
			if (uninitIndex >= 0) {
				states.subList(0, uninitIndex + 1).clear();

				DmmResult resultOfIfCanExit = device.readIfCanExit();
				if (resultOfIfCanExit != null) {
					// Safety is the only status that lets the screen close; the device is released
					// and measureState 2 tells the waitForSafety poller to proceed.
					if (resultOfIfCanExit.getStatus() == DmmResult.StatusCode.Safety) {
						measureState = MODE_2;
						device.release();
						currentState = null;
						if (states.size() == 0) {
							// The handler thread ends only when Uninit was the last thing queued.
							getLooper().quit();
						}
						return;
					} else {
						// Any other reply keeps the device; clearing paused lets queued reads
						// resume, and measureState 1 makes the poller show the cannot-close toast.
						measureState = MODE_1;
						paused = false;
						return;
					}
				} else {
					// No reply at all: measureState 3 makes the poller offer the disconnect
					// dialog.
					paused = false;
					measureState = 3;
					return;
				}
			}

			// Last queued state wins; earlier ones in the same batch are skipped without a read.
			TestState nextState = states.get(states.size() - 1);

			if (currentState != null) {
				// The device gets an end command when AC or loop resistance measuring stops, but
				// not between two reads of the same kind, so continuous readings are not
				// interrupted.
				if (currentState == TestState.Ac && nextState != TestState.Ac) {
					device.readEndAc();
				}
				if (currentState == TestState.Lr && nextState != TestState.Lr) {
					device.readEndLr();
				}
			}
			currentState = nextState;

			switch (currentState) {
			// Init probes for the device: after close, a null readIfCanExit reply means no meter
			// answered, so the device is released and testing stays false.
			case Init:
				device.close();
				DmmResult resultFirst = device.readIfCanExit();
				if (resultFirst == null) {
					device.release();
					testing = false;
					Toast.makeText(DmmActivityNew.this,
							R.string.dmm_notfindDmm, Toast.LENGTH_LONG).show();
				} else {
					// View changes from this thread go through uiHandler, which runs on the main
					// looper.
					uiHandler.sendEmptyMessage(msgEnableAll);
					testing = true;
					Contract.getInstance().start();
					DeviceInfo.getInstance().startFunction(DeviceInfo.DeviceType.Dmm);
				}
				break;
			case Dc:
				// Reads are skipped while paused, and no callback runs, so a continuous single
				// test stops re-queuing itself.
				if (!paused) {
					String tag = logTag;
					views.onDcResult(device.readDc());
					tag = logTag;

				}

				String tag = logTag;
				break;
			case Ac:
				tag = logTag;
				if (!paused) {
					views.onAcResult(device.readAc());
				}
				break;
			case Lr:
				tag = logTag;
				if (!paused) {
					tag = logTag;
					views.onLrResult(device.readLr());
				}
				break;
			case Cp:
				if (!paused) {
					tag = logTag;
					views.onCpResult(device.readCp());
				}
				break;
			// Falls into the empty default case.
			case Is:
				if (!paused) {
					tag = logTag;
					views.onInsulationResult(device.readIs());
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}

		/**
		 * Adds the states in order and signals the handler once; safe to call from any thread.
		 */
		public void enqueue(TestState... testStates) {
			synchronized (pendingStates) {
				for (int i = 0; i < testStates.length; i++) {
					pendingStates.add(testStates[i]);
				}
				sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper; all dialog and
	 * button changes requested from other threads arrive here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AlertDialog dialog;

			switch (msg.what) {
			case msgNotClosable:
				Toast.makeText(DmmActivityNew.this, R.string.dmm_dangercanntclose, Toast.LENGTH_LONG).show();
				break;

			// Shown when readIfCanExit gives no reply; only OK closes it, releasing the device and
			// finishing.
			case msgDisconnect:
				dialog = new AlertDialog.Builder(DmmActivityNew.this).setTitle(R.string.idPrompt)
						.setMessage(R.string.disconnectandExit)
						.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								device.release();
								finish();
							}
						}).create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;

			case msgEnableAll:
				views.setButtonsEnabled(true, true, true, true, true, true);
				break;

			// Reached only after a Safety reply with values on screen. Both buttons queue another
			// Uninit and finish; OK first opens DmmSaveActivity with buildResultBundle's values.
			case msgSavePrompt:
				dialog = new AlertDialog.Builder(DmmActivityNew.this).setTitle(R.string.idPrompt)
						.setMessage(R.string.dmm_ifSaveFile)
						.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(DmmActivityNew.this, DmmSaveActivity.class);
								it.putExtras(views.buildResultBundle());
								DmmActivityNew.this.startActivity(it);
								stateHandler.enqueue(TestState.Uninit);
								DmmActivityNew.this.finish();
							}
						}).setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stateHandler.enqueue(TestState.Uninit);
								DmmActivityNew.this.finish();
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				break;

			case msgDisableAll:
				views.setButtonsEnabled(false, false, false, false, false, false);
				break;

			// Clears any exit or pause state and restores the buttons according to whether the
			// device was found.
			case msgResume:
				measureState = 0;
				paused = false;
				canExit = true;
				if (!testing) {
					views.setButtonsEnabled(false, false, false, false, false, false);
				} else {
					views.setButtonsEnabled(true, true, true, true, true, true);
				}
				break;

			// requests delivered through the handler given to ExclusionChecker
			case 70912:
				// showPowerWarning queues Init, so the device is first probed when this message
				// arrives.
				showPowerWarning();
				break;

			case 70913:
				finish();
				break;

			default:
				break;
			}
		}

	};

	private CalParams calParams;
	
	/**
	 * Reads the three calibration factors as strings and parses them in the order NF_T, NF, LC. A
	 * failure at any one, including a missing key, is printed, and the factors not yet reached
	 * keep their previous values; the calParams object must already exist.
	 */
	public void loadParams(){
		String lc = StorageUtils.getConfigString(context, "USER_PARAM_LC");
		String nft = StorageUtils.getConfigString(context, "USER_PARAM_NF_T");
		String nf = StorageUtils.getConfigString(context, "USER_PARAM_NF");
		try{
			calParams.cpParamATBT = Float.parseFloat(nft);
			calParams.cpParam = Float.parseFloat(nf);
			calParams.lcParam = Float.parseFloat(lc);
		}catch(Exception e){
			e.toString();
			e.printStackTrace();
		}

		// Only a stored 1 enables automatic length calculation; any other value, including the
		// default 0, disables it.
		int isLcAuto = StorageUtils.getConfigInt(context, "isOnCaculateLc", 0);
		int isCpAuto = StorageUtils.getConfigInt(context, "isOnCaculateCp", 0);
		if(isLcAuto == 1){
			calParams.isAutoCaculateByLc =1;
		}
		else{
			calParams.isAutoCaculateByLc =0;
		}
		if(isCpAuto == 1){
			calParams.isAutoCaculateByCp =1;
		}
		else{
			calParams.isAutoCaculateByCp =0;
		}
	}
	
	/**
	 * Holds every widget of the screen, the record list and the result callbacks that turn
	 * DmmResult values into text and drive the next request.
	 */
	class MainViews {
		/**
		 * These initializers call findViewById, so the object can only be built after
		 * setContentView.
		 */
		LinearLayout cpBLayout = (LinearLayout) findViewById(R.id.cpBLinearLayout);
		LinearLayout cpCLayout = (LinearLayout) findViewById(R.id.cpCLinearLayout);
		Button dcRunButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemDc_btnDo);
		TextView dcValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemDc_tvValue);
		TextView dcUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemDc_tvUnit);
		Button acRunButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemAc_btnDo);
		TextView acValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemAc_tvValue);
		TextView acUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemAc_tvUnit);
		Button lrRunButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_btnDo);
		TextView lrValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_tvValueUnit);
		
		Button capRunButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo);
		Button capCalcButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnCalLineLen);
		Button lrCalcButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_btnCalLineLen);
		TextView capValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit);

		Button capRunButtonC = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C);
		TextView capValueViewC = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit_C);

		Button capRunButtonB = (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B);
		TextView capValueViewB = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit_B);
		
		Button insRunButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemInsulation_btnDo);
		TextView insValueView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemInsulation_tvValue);
		TextView insUnitView = (TextView) findViewById(R.id.idDmmMainActivity_TestItemInsulation_tvUnit);
		
		Button autoButton = (Button) findViewById(R.id.idDmmMainActivity_TestItemAll_btnAuto);
		Button standardButton = (Button) findViewById(R.id.idDmmMainActivity_btnStanderd);		
		Button closeButton = (Button) findViewById(R.id.idDmmMainActivity_btnClose);
		
		ListView recordsList = (ListView) findViewById(R.id.idDmmMainActivity_Records_lvDisplayer);
		
		TextView lcCalLenView = (TextView) findViewById(R.id.calLineLenLc);
		TextView abCalLenView = (TextView) findViewById(R.id.idCapacitanceABCalLineLen);
		TextView atCalLenView = (TextView) findViewById(R.id.idCapacitanceATCalLineLen);
		TextView btCalLenView = (TextView) findViewById(R.id.idCapacitanceBTCalLineLen);

		/**
		 * Backing list for listAdapter; each record is a one-entry map under key "0", shown in
		 * android.R.id.text1.
		 */
		ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		SimpleAdapter listAdapter = new SimpleAdapter(DmmActivityNew.this, records, android.R.layout.simple_list_item_1,
				new String[] { "0" }, new int[] { android.R.id.text1 });
		
		/**
		 * Consecutive timeouts in a single DC or AC test; each run button resets it.
		 */
		public int retryCount = 0;

		public MainViews() {

			// the B and C capacitance rows are shown only for model code "03"
			if ((DeviceConfig.getInstance().getModelCode()).equals("03")) {
				cpBLayout.setVisibility(View.VISIBLE);
				cpCLayout.setVisibility(View.VISIBLE);

				capRunButton.setText(getString(R.string.dmm_cap_test_a));

			} else {
				cpBLayout.setVisibility(View.GONE);
				cpCLayout.setVisibility(View.GONE);
			}

			recordsList.setAdapter(listAdapter);

			// Each run button clears its own display, records itself in currentItemId, disables
			// only its own button and requests MODE_0, so the other tests stay available.
			View.OnClickListener ocl = new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					switch (view.getId()) {
					case R.id.idDmmMainActivity_btnStanderd:
						openReference();
						break;
					case R.id.idDmmMainActivity_TestItemDc_btnDo:
						retryCount = 0;
						dcValueView.setText("-");
						dcUnitView.setText("");
						currentItemId = R.id.idDmmMainActivity_TestItemDc_btnDo;
						setButtonsEnabled(false, true, true, true, true, true);
						requestDc(MODE_0);
						break;
					
					// The three capacitance buttons share one enable flag and run the same read;
					// currentItemId alone decides whether the A, B or C row shows the result.
					case R.id.idDmmMainActivity_TestItemCapacitance_btnDo:
						retryCount = 0;
						capValueView.setText("-");
						abCalLenView.setText("-");
						currentItemId = R.id.idDmmMainActivity_TestItemCapacitance_btnDo;
						setButtonsEnabled(true, true, true, false, true, true);
						requestCp(0);
						break;
					case R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B:
						retryCount = 0;
						capValueViewB.setText("-");
						atCalLenView.setText("-");
						currentItemId = R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B;
						setButtonsEnabled(true, true, true, false, true, true);
						requestCp(0);
						break;
					case R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C:
						retryCount = 0;
						capValueViewC.setText("-");
						btCalLenView.setText("-");
						currentItemId = R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C;
						setButtonsEnabled(true, true, true, false, true, true);
						requestCp(0);
						break;
					case R.id.idDmmMainActivity_TestItemCapacitance_btnCalLineLen:
						openCpCalc();
						break;
					case R.id.idDmmMainActivity_TestItemLoopResistance_btnCalLineLen:
						openLcCalc();
						break;
						
					case R.id.idDmmMainActivity_TestItemAc_btnDo:
						retryCount = 0;
						acValueView.setText("-");
						acUnitView.setText("");
						currentItemId = R.id.idDmmMainActivity_TestItemAc_btnDo;
						setButtonsEnabled(true, false, true, true, true, true);
						requestAc(MODE_0);
						break;
					case R.id.idDmmMainActivity_TestItemLoopResistance_btnDo:
						retryCount = 0;
						lrValueView.setText("-");
						currentItemId = R.id.idDmmMainActivity_TestItemLoopResistance_btnDo;
						setButtonsEnabled(true, true, false, true, true, true);
						requestLr(MODE_0);
						break;
					case R.id.idDmmMainActivity_TestItemInsulation_btnDo:
						retryCount = 0;
						insValueView.setText("-");
						insUnitView.setText("");
						currentItemId = R.id.idDmmMainActivity_TestItemInsulation_btnDo;
						setButtonsEnabled(true, true, true, true, false, true);
						requestInsulation(MODE_0);
						break;
					// All buttons stay disabled until onInsulationResult ends the chain;
					// resetRecords clears the list and starts the DC step.
					case R.id.idDmmMainActivity_TestItemAll_btnAuto:
						
						resetViews();
						currentItemId = R.id.idDmmMainActivity_TestItemAll_btnAuto;
						setButtonsEnabled(false, false, false, false, false, false);
						resetRecords();
						break;
					// While testing, closing waits for the device to report it is safe.
					case R.id.idDmmMainActivity_btnClose:
						if (testing) {
							waitForSafety();
						} else {
							finish();
						}
						break;
					default:
						break;
					}
				}
			};

			dcRunButton.setOnClickListener(ocl);
			acRunButton.setOnClickListener(ocl);
			lrRunButton.setOnClickListener(ocl);
			capRunButton.setOnClickListener(ocl);
			capRunButtonB.setOnClickListener(ocl);
			capRunButtonC.setOnClickListener(ocl);
			capCalcButton.setOnClickListener(ocl);
			lrCalcButton.setOnClickListener(ocl);
			insRunButton.setOnClickListener(ocl);
			autoButton.setOnClickListener(ocl);
			standardButton.setOnClickListener(ocl);
			closeButton.setOnClickListener(ocl);

			// Starts every value at "-" so hasValues and openCpCalc see no reading.
			resetViews();
		}

		/**
		 * Appends one line to the record list and refreshes the ListView; must run on the UI
		 * thread.
		 */
		private void addRecord(String record) {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("0", record);
			records.add(hash);

			listAdapter.notifyDataSetChanged();
		}

		/**
		 * The cp flag covers all three capacitance buttons; bottom covers the auto, standard and
		 * close buttons.
		 */
		private void setButtonsEnabled(boolean dc, boolean ac, boolean lr, boolean cp, boolean ins, boolean bottom) {
			lrRunButton.setEnabled(lr);
			acRunButton.setEnabled(ac);
			dcRunButton.setEnabled(dc);
			capRunButton.setEnabled(cp);
			capRunButtonB.setEnabled(cp);
			capRunButtonC.setEnabled(cp);
			insRunButton.setEnabled(ins);

			autoButton.setEnabled(bottom);
			standardButton.setEnabled(bottom);
			closeButton.setEnabled(bottom);
		}

		/**
		 * Concatenates the views' current texts into one record, used when a status code could not
		 * be mapped.
		 */
		private void addRecordFromViews(TextView... views) {
			String text = "";

			for (int i = 0; i < views.length; i++) {
				text += views[i].getText().toString();
			}

			addRecord(text);
		}

		/**
		 * Joins the parts with no separator; for example "AC:" and "220 V" become "AC:220 V".
		 */
		private void addRecordParts(String... nums) {
			String text = "";

			for (int i = 0; i < nums.length; i++) {
				text += nums[i];
			}
			addRecord(text);
		}

		/**
		 * Value views go back to "-" while unit and length views are emptied.
		 */
		private void resetViews() {
			dcUnitView.setText("");
			dcValueView.setText("-");
			acUnitView.setText("");
			acValueView.setText("-");
			lrValueView.setText("-");
			capValueView.setText("-");
			capValueViewB.setText("-");
			capValueViewC.setText("-");
			insValueView.setText("-");			
			insUnitView.setText("");
			abCalLenView.setText("");
			atCalLenView.setText("");
			btCalLenView.setText("");
			lcCalLenView.setText("");
		}

		/**
		 * Builds the extras for DmmSaveActivity: each value with its unit text appended, plus the
		 * current time as "yyyy-MM-dd HH:mm:ss" in the default locale.
		 */
		public Bundle buildResultBundle() {
			Bundle results = new Bundle();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String time = sdf.format(new Date());

			results.putString("dcValue", dcValueView.getText().toString() + dcUnitView.getText().toString());
			results.putString("acValue", acValueView.getText().toString() + acUnitView.getText().toString());
			results.putString("lrValue", lrValueView.getText().toString());
			results.putString("cpValue", capValueView.getText().toString());
			results.putString("isValue", insValueView.getText().toString() + insUnitView.getText().toString());
			results.putString("cpValueB", capValueViewB.getText().toString());
			results.putString("cpValueC", capValueViewC.getText().toString());
			results.putString("times", time);

			return results;
		}

		/**
		 * Sets one item's value and resets the items after it to "-", leaving earlier ones alone.
		 * For example, which 3 sets LR and dashes the three capacitance rows and insulation;
		 * values outside 1 to 5 change nothing.
		 */
		public void showSummary(int which, String ac, String dc, String lr, String cp, String is) {
			switch (which) {
			case 1:
				dcValueView.setText(dc);
				acValueView.setText("-");
				lrValueView.setText("-");
				capValueView.setText("-");
				capValueViewB.setText("-");
				capValueViewC.setText("-");

				insValueView.setText("-");
				break;
			case 2:
				acValueView.setText(ac);
				lrValueView.setText("-");
				capValueView.setText("-");
				capValueViewB.setText("-");
				capValueViewC.setText("-");

				insValueView.setText("-");
				break;
			case 3:
				lrValueView.setText(lr);
				capValueView.setText("-");
				capValueViewB.setText("-");
				capValueViewC.setText("-");

				insValueView.setText("-");
				break;
			case 4:
				capValueView.setText(cp);
				capValueViewB.setText("-");
				capValueViewC.setText("-");
				insValueView.setText("-");
				break;
			
			case 5:
				insValueView.setText(is);
				break;
			}
		}

		/**
		 * True when DC, AC, loop resistance, the A capacitance row or insulation shows anything
		 * other than "-" after trimming; the B and C rows are not checked.
		 */
		public boolean hasValues() {
			return !"-".equals(dcValueView.getText().toString().trim()) || !"-".equals(acValueView.getText().toString().trim())
					|| !"-".equals(lrValueView.getText().toString().trim()) || !"-".equals(capValueView.getText().toString().trim())
					|| !"-".equals(insValueView.getText().toString().trim());
		}

		/**
		 * Posts to the UI thread. A single AC test keeps re-queuing on AC and out-of-range
		 * readings and stops on DC present, a status code or the third timeout; in the auto run
		 * with pendingState 12, it records one line and moves to loop resistance.
		 */
		public void onAcResult(final DmmResult result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentItemId == R.id.idDmmMainActivity_TestItemAc_btnDo) {
						if (result != null) {
							retryCount=0;
							// getStatus throws IllegalArgumentException for a code the enum does
							// not know; the raw code is shown instead and the test stops.
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								acValueView.setText(getString(R.string.dmm_statusCode) + num);
								acUnitView.setText("");

								acRunButton.setEnabled(true);

								return;
							}
							if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								acValueView.setText(result.getText() + " V");
								requestAc(MODE_0);
								return;
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								acValueView.setText(R.string.dmm_linehaveDc);
								acUnitView.setText("");
								acRunButton.setEnabled(true);

								return;
							} else {
								acValueView.setText(R.string.dmm_outRange);
								acUnitView.setText("");

								requestAc(MODE_0);
								return;
							}
						} else {
							// Retries up to twice: three null replies in a row take retryCount
							// from 0 to 1 to 2, and the third shows the timeout text.
							if(retryCount < 2){
								requestAc(MODE_0);
								retryCount ++;
								return;
							}
							else{
								retryCount = 0;
								acValueView.setText(R.string.dmm_OutTimeNoReturn);
							}
						}
						acUnitView.setText("");
						acRunButton.setEnabled(true);
					} else if ((pendingState == msgDisableAll) && (currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto)) {
						String record = null;

						if (result != null) {
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								acValueView.setText(getString(R.string.dmm_statusCode) + num);
								acUnitView.setText("");
								addRecordFromViews(acValueView);
								// On this path loopIndex and loopRetry keep the values they
								// already had.
								requestLr(13);

								return;
							}
							if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								acValueView.setText(result.getText() + " V");
								record = getString(R.string.dmm_acDataWei) + acValueView.getText().toString();
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								acValueView.setText(R.string.dmm_linehaveDc);
								acUnitView.setText("");
								record = getString(R.string.dmm_acLineHaveDc);
							} else {
								acValueView.setText(R.string.dmm_outRange);
								acUnitView.setText("");
								record = getString(R.string.dmm_acOutRange);
							}
						} else {
							acValueView.setText(R.string.dmm_OutTimeNoReturn);
							acUnitView.setText("");
							record = getString(R.string.dmm_acOutTimeNoReturn);
						}

						addRecord(record);

						loopIndex = 0;
						loopRetry = 0;
						requestLr(13);
					}
				}
			});
		}

		/**
		 * Capacitance is read once per request, with no re-queue. In the single test or the auto
		 * step (pendingState 14) the status is mapped to text and a length, and the auto step then
		 * records and starts insulation.
		 */
		public void onCpResult(final DmmResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a single capacitance test re-enables the three capacitance buttons
					// here.
					if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C
							|| currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo
							|| currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B) {
						capRunButton.setEnabled(true);
						capRunButtonB.setEnabled(true);
						capRunButtonC.setEnabled(true);
					}

					boolean isRealTime = false;
					String record = null;

					String value = "";

					// pendingState 0 is a single test; a status not listed below leaves value
					// empty and record null.
					if (pendingState == 14 || pendingState == 0) {
						if (result != null) {
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo) {
									capValueView.setText(getString(R.string.dmm_statusCode) + num);
									showResult("-1", 0);
								} else if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B) {
									capValueViewB.setText(getString(R.string.dmm_statusCode) + num);
									showResult("-1", 1);
								} else if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C) {
									capValueViewC.setText(getString(R.string.dmm_statusCode) + num);
									showResult("-1", 2);
								}
								if (currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto) {
									addRecordFromViews(capValueView);
									requestInsulation(15);
								}
								return;
							}
							// Only a Normal reading passes its text on to showResult, which parses
							// it as a float; the other outcomes pass "-1" so the length view shows
							// " - ".
							if (result.getStatus() == DmmResult.StatusCode.Normal) {
								isRealTime = true;
								value = result.getText() + " nF";
								record = getString(R.string.dmm_cpDataWei) + value;
							} else if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								value = getString(R.string.dmm_linehaveAc);
								record = getString(R.string.dmm_cpLineHaveInter);
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								value = getString(R.string.dmm_linehaveDc);
								record = getString(R.string.dmm_cpLineHaveDc);
							} else if (result.getStatus() == DmmResult.StatusCode.OutRange) {
								value = getString(R.string.dmm_outRange);
								record = getString(R.string.dmm_cpOutRange);
							}
						} else {
							retryCount=0;
							value = getString(R.string.dmm_OutTimeNoReturn);
							record = getString(R.string.dmm_cpOutTimeNoReturn);
						}

						// Index 0, 1 or 2 selects the A, B or C length view and calibration factor
						// in showResult; the auto run uses the A row.
						if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo) {
							capValueView.setText(value);
							if (isRealTime) {
								showResult(result.getText(), 0);
							} else {
								showResult("-1", 0);
							}

						} else if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo_B) {
							capValueViewB.setText(value);
							if (isRealTime) {
								showResult(result.getText(), 1);
							} else {
								showResult("-1", 1);
							}

						} else if (currentItemId == R.id.idDmmMainActivity_TestItemCapacitance_btnDo_C) {
							capValueViewC.setText(value);
							if (isRealTime) {
								showResult(result.getText(), 2);
							} else {
								showResult("-1", 2);
							}

						} else if (currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto) {
							capValueView.setText(value);
							if (isRealTime) {
								showResult(result.getText(), 0);
							} else {
								showResult("-1", 0);
							}

						}
					}
					// Auto step: records the result and chains to insulation with pendingState 15.
					if (pendingState == 14 && currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto) {
						capValueView.setText(value);
						addRecord(record);

						requestInsulation(15);
					}
				}

			});
		}

		/**
		 * A single DC test re-queues on positive, negative and out-of-range readings, stops on AC,
		 * and gives up after two retries of a null reply; the auto step (pendingState 11) records
		 * once and moves to AC.
		 */
		public void onDcResult(final DmmResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentItemId == R.id.idDmmMainActivity_TestItemDc_btnDo) {
						if (result != null) {
							retryCount = 0;
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								dcValueView.setText(getString(R.string.dmm_statusCode) + num);
								dcUnitView.setText("");
								dcRunButton.setEnabled(true);

								return;
							}
							if (result.getStatus() == DmmResult.StatusCode.Negtive) {
								// A minus sign is added for negative readings except "0.0", so a
								// zero reading never shows as "-0.0 V".
								if (result.getText().equals("0.0")) {
									dcValueView.setText("0.0 V");
								} else
									dcValueView.setText("-" + result.getText() + " V");
								requestDc(MODE_0);
								return;
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								dcValueView.setText("" + result.getText() + " V");
								requestDc(MODE_0);
								return;
							} else if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								dcValueView.setText(R.string.dmm_linehaveAc);
							} else if (result.getStatus() == DmmResult.StatusCode.OutRange) {
								dcValueView.setText(R.string.dmm_outRange);
								requestDc(MODE_0);
								dcUnitView.setText("");
								return;
							} else {
								return;
							}
						} else {
							if(retryCount < 2){
								requestDc(MODE_0);
								retryCount ++;
								return;
							}
							else{
								dcValueView.setText(R.string.dmm_OutTimeNoReturn);
							}	
						}

						dcUnitView.setText("");
						dcRunButton.setEnabled(true);
					} else if ((pendingState == msgResume) && (currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto)) {
						String record = null;

						if (result != null) {
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								dcValueView.setText(getString(R.string.dmm_statusCode) + num);
								dcUnitView.setText("");
								addRecordFromViews(dcValueView);
								// screenOff is cleared first because requestAc drops non-MODE_0
								// requests while it is set.
								screenOff = false;
								requestAc(msgDisableAll);
								return;
							}
							if (result.getStatus() == DmmResult.StatusCode.Negtive) {
								if (result.getText().equals("0.0")) {
									dcValueView.setText("0.0 V");
								} else
									dcValueView.setText("-" + result.getText() + " V");
								record = getString(R.string.dmm_dcDataWei) + dcValueView.getText().toString();
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								dcValueView.setText(result.getText() + " V");
								record = getString(R.string.dmm_dcDataWei) + dcValueView.getText().toString();
							} else if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								dcValueView.setText(R.string.dmm_linehaveAc);
								dcUnitView.setText("");
								record = getString(R.string.dmm_dcLineHaveInter);
							} else if (result.getStatus() == DmmResult.StatusCode.OutRange) {
								dcValueView.setText(R.string.dmm_outRange);
								dcUnitView.setText("");
								record = getString(R.string.dmm_dcOutRange);
							}
						} else {
							dcValueView.setText(R.string.dmm_OutTimeNoReturn);
							dcUnitView.setText("");
							record = getString(R.string.dmm_dcOutTimeNoReturn);
						}

						addRecord(record);
						screenOff = false;
						requestAc(12);
					}

				}
			});
		}

		/**
		 * A single test re-queues only on Normal readings and updates the length view each time.
		 * The auto step (pendingState 13) repeats the read up to maxLoops times before recording
		 * the last result and starting capacitance.
		 */
		public void onLrResult(final DmmResult result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentItemId == R.id.idDmmMainActivity_TestItemLoopResistance_btnDo) {
						if (result != null) {
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								lrValueView.setText(getString(R.string.dmm_statusCode) + num);
								lrRunButton.setEnabled(true);

								return;
							}

							// Each Normal reading queues the next one and then updates the length
							// view from the same text.
							if (result.getStatus() == DmmResult.StatusCode.Normal) {
								lrValueView.setText(result.getText() + " Ω");
								requestLr(MODE_0);
								showLoopResult(result.getText());
							} else if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								lrValueView.setText(R.string.dmm_linehaveAc);
								showLoopResult("-1");
								lrRunButton.setEnabled(true);
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								lrValueView.setText(R.string.dmm_linehaveDc);
								showLoopResult("-1");
								lrRunButton.setEnabled(true);
							} else if (result.getStatus() == DmmResult.StatusCode.OutRange) {
								showLoopResult("-1");
								lrValueView.setText(R.string.dmm_outRange);
								lrRunButton.setEnabled(true);
							} else {
								return;
							}
						} else {
							retryCount = 0;
							lrValueView.setText(R.string.dmm_OutTimeNoReturn);
							lrRunButton.setEnabled(true);
							showLoopResult("-1");
						}
					}

					else if ((pendingState == 13) && (currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto)) {
						String record = null;

						if (result != null) {
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								lrValueView.setText(getString(R.string.dmm_statusCode) + num);
								addRecordFromViews(lrValueView);
								requestCp(14);
								return;
							}

							if (result.getStatus() == DmmResult.StatusCode.Normal) {
								lrValueView.setText(result.getText() + " Ω");
								showLoopResult(result.getText());

								record = getString(R.string.dmm_lrDataWei) + lrValueView.getText().toString();
								// A good reading cancels one earlier error, so only three more
								// errors than good readings end the loop early.
								loopRetry--;
							} else if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								lrValueView.setText(R.string.dmm_linehaveAc);
								showLoopResult("-1");
								loopRetry++;
								// Three net errors force loopIndex to maxLoops, so the check below
								// records this error and moves on at once. For example, errors
								// with loopRetry at 0 give 1, 2, 3, then the jump.
								if (loopRetry > 2) {
									loopIndex = maxLoops;
									loopRetry = 0;
								}

								record = getString(R.string.dmm_lrLineHaveInter);
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								lrValueView.setText(R.string.dmm_linehaveDc);
								showLoopResult("-1");
								loopRetry++;
								if (loopRetry > 2) {
									loopIndex = maxLoops;
									loopRetry = 0;
								}

								record = getString(R.string.dmm_lrLineHaveDc);
							} else if (result.getStatus() == DmmResult.StatusCode.OutRange) {
								lrValueView.setText(R.string.dmm_outRange);
								showLoopResult("-1");
								loopRetry++;
								if (loopRetry > 2) {
									loopIndex = maxLoops;
									loopRetry = 0;
								}
								record = getString(R.string.dmm_lrOutRange);
							}
						} else {
							lrValueView.setText(R.string.dmm_OutTimeNoReturn);

							record = getString(R.string.dmm_lrOutTimeNoReturn);
						}

						// loopIndex -1 comes from the screen-on handler and stops the loop with
						// nothing recorded.
						if (loopIndex < 0) {
							return;
						}

						else if (loopIndex >= 0 && loopIndex < maxLoops) {
							// Trace with maxLoops 35: readings 1 to 35 raise loopIndex from 0 to
							// 35, and reading 36 takes the branch below.
							loopIndex++;
							String tag = "环阻测试" + loopIndex;

							requestLr(13);
						} else if (loopIndex == maxLoops) {

							// Only the last reading's record is kept.
							addRecord(record);

							requestCp(14);
						}
					}
				}
			});
		}

		/**
		 * Insulation is read once per request; the auto step (pendingState 15) records the result
		 * and re-enables every button, which ends the chain.
		 */
		public void onInsulationResult(final DmmResult result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentItemId == R.id.idDmmMainActivity_TestItemInsulation_btnDo) {
						insRunButton.setEnabled(true);
					}

					String record = null;

					// A status not listed below leaves record null.
					if (pendingState == 15 || pendingState == 0) {
						if (result != null) {
							try {
								result.getStatus();
							} catch (IllegalArgumentException ex) {
								String num = "" + (int) result.getCode();

								insValueView.setText(getString(R.string.dmm_statusCode) + num);
								insUnitView.setText("");
								if (currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto) {
									addRecordFromViews(insValueView);
									setButtonsEnabled(true, true, true, true, true, true);
								}
								return;
							}
							if (result.getStatus() == DmmResult.StatusCode.Normal) {
								insValueView.setText(result.getText() + " MΩ");
								record = getString(R.string.dmm_IsDataWei) + insValueView.getText().toString();
							} else if (result.getStatus() == DmmResult.StatusCode.AlternatingCurrent) {
								insValueView.setText(R.string.dmm_linehaveAc);
								insUnitView.setText("");
								record = getString(R.string.dmm_IsLineHaveInter);
							} else if (result.getStatus() == DmmResult.StatusCode.Positive) {
								insValueView.setText(R.string.dmm_linehaveDc);
								insUnitView.setText("");
								record = getString(R.string.dmm_IsLineHaveDc);
							} else if (result.getStatus() == DmmResult.StatusCode.OutRange) {
								insValueView.setText(R.string.dmm_outRange);
								insUnitView.setText("");
								record = getString(R.string.dmm_IsOutRange);
							}
						} else {
							retryCount = 0;
							insValueView.setText(R.string.dmm_OutTimeNoReturn);
							insUnitView.setText("");
							record = getString(R.string.dmm_IsOutTimeNoReturn);
						}
					}
					if (pendingState == 15 && currentItemId == R.id.idDmmMainActivity_TestItemAll_btnAuto) {
						addRecord(record);
						setButtonsEnabled(true, true, true, true, true, true);

					}
				}

			});
		}


	}

	/**
	 * Built in onCreate after setContentView; the result callbacks and helper methods reach the
	 * widgets through it.
	 */
	MainViews views;

	DmmSetParamDialog paramLoadDialog;

	/**
	 * Data must parse as a float; "-1" is used for no valid reading. With automatic capacitance
	 * length on, length = value / (factor / 1000), rounded half-up to two decimals; index 0 uses
	 * cpParam, and indexes 1 and 2 use cpParamATBT.
	 */
	private void showResult(String data, int i) {

		float currValue = Float.parseFloat(data);
		float dvalue = 0;
		if (calParams.isAutoCaculateByCp == 1) {
			switch (i) {
			case 0:
				if (currValue >= 0) {
					// Example: 50 nF with cpParam 50 gives 50 / 0.05 = 1000.00 m.
					float dlen = currValue / (calParams.cpParam / 1000);
					BigDecimal dtem = new BigDecimal(dlen);
					float cpLen = dtem.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					views.abCalLenView.setText(cpLen + " m");

					// Lengths above 30000 m raise an alert; a zero reading raises the short alert
					// instead.
					if (cpLen > 30000) {
						String msg = getString(R.string.key_over30km);
						showAlert(msg);
					} else if (currValue == 0) {
						showAlert(getString(R.string.key_short));
					}
				}

				else {
					views.abCalLenView.setText(" - ");
				}

				break;

			case 1:
				if (currValue >= 0) {
					dvalue = currValue;
					// The B reading is kept so it can be compared with the last valid C reading.
					firstReading = dvalue;

					float dlen = currValue / (calParams.cpParamATBT / 1000);
					BigDecimal dtem = new BigDecimal(dlen);
					float cpLen = dtem.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					views.atCalLenView.setText(cpLen + " m");

					// Alerts when B and C differ by more than 2% of B. Example: B 100 and C 97
					// give 3 / 100 = 0.03, shown as "AT-BT = 3.00% > 2%".
					if (secondReading > 0 && Math.abs(firstReading - secondReading)/firstReading > 0.02) {
						String msg = String.format(Locale.ENGLISH,"AT-BT = %.2f%% > 2%%",Math.abs(firstReading - secondReading)/firstReading*100);
						showAlert(msg);
					}
				}

				else {
					views.atCalLenView.setText(" - ");
					// -1 marks no valid reading, so a stale value is never used in the comparison.
					firstReading = -1;
				}
				break;
			case 2:
				if (currValue >= 0) {
					dvalue = currValue;
					secondReading = dvalue;

					float dlen = currValue / (calParams.cpParamATBT / 1000);
					BigDecimal dtem = new BigDecimal(dlen);
					float cpLen = dtem.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					views.btCalLenView.setText(cpLen + " m");

					if (firstReading > 0 && Math.abs(firstReading - secondReading)/firstReading > 0.02) {
						String msg = String.format(Locale.ENGLISH,"AT-BT = %.2f%% > 2%%",Math.abs(firstReading - secondReading)/firstReading*100);
						showAlert(msg);
					}
				}

				else {
					views.btCalLenView.setText(" - ");
					secondReading = -1;
				}
				break;

			default:
				break;
			}
		} else {
			views.abCalLenView.setText("");
			views.atCalLenView.setText("");
			views.btCalLenView.setText("");
		}
	}

	// 计算长度接口
	private void showLoopResult(String data) {
		// Same rule for loop resistance with lcParam. For example, 20 Ω with lcParam 40 gives 20 /
		// 0.04 = 500.00 m; "-1" shows " - ".
		float currValue = Float.parseFloat(data);
		if (calParams.isAutoCaculateByLc == 1) {
			if (currValue >= 0) {
				float dlen = currValue / (calParams.lcParam / 1000);
				BigDecimal dtem = new BigDecimal(dlen);
				float lrLen = dtem.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				views.lcCalLenView.setText(lrLen + " m");
			}

			else {
				views.lcCalLenView.setText(" - ");
			}
		} else {
			views.lcCalLenView.setText("");
		}
	}

	/**
	 * These six threads are interrupted and joined by stopWorkers.
	 */
	Thread statusPoller;

	Thread voltagePoller;

	Thread sensorPoller;

	Thread dcWorker;

	Thread acWorker;

	Thread loopWorker;

	/**
	 * Screen-bright lock taken in initDevice and held until releaseResources, so the screen stays
	 * on while the screen is open.
	 */
	PowerManager.WakeLock wakeLock;

	/**
	 * Sets up the device, the wake lock, the state thread and the broadcast receiver, then asks
	 * ExclusionChecker about the Dmm function. Its answer arrives later on uiHandler as 70912 or
	 * 70913.
	 */
	public void initDevice() {
		device = DmmCommander.newInstance();

		PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);

		wakeLock.acquire();

		HandlerThread handlerThread = new HandlerThread("DmmActivityNew");

		pendingState = 11;
		// The thread must be started before getLooper, which waits for the looper to exist.
		handlerThread.start();

		Looper lp = handlerThread.getLooper();
		stateHandler = new StateHandler(lp);

		registerScreenReceiver();

		// ExclusionChecker reports back through uiHandler, so the device is only probed once
		// showPowerWarning queues Init.
		deviceHelper = new ExclusionChecker(this, uiHandler);

		DeviceInfo.DeviceType type = DeviceInfo.DeviceType.Dmm;
		deviceHelper.checkExclusion(type, new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(type));
	}

	/**
	 * Accepts whatever Float.parseFloat accepts, including surrounding whitespace and forms such
	 * as "1e3" or "NaN"; a null argument throws NullPointerException, which is not caught here.
	 */
	public boolean isNumeric(String values) {
		try {
			Float.parseFloat(values);

		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}

	/**
	 * Modal alert that only its OK button closes.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,3);
		builder.setMessage(msg);
		builder.setTitle(R.string.idPrompt);
		builder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The state is queued before pendingState changes, so the read may start first; the callback
	 * only reads pendingState when it runs on the UI thread.
	 */
	private void requestDc(int state) {
		stateHandler.enqueue(TestState.Dc);
		pendingState = state;
	}

	private void requestAc(int state) {

		// Auto-step requests are dropped while the screen is off; MODE_0 requests still go
		// through.
		if (screenOff && state != MODE_0) {
			return;
		}
		stateHandler.enqueue(TestState.Ac);
		pendingState = state;
	}

	private void requestLr(int state) {
		if (screenOff && state != MODE_0) {
			return;
		}
		stateHandler.enqueue(TestState.Lr);
		pendingState = state;
	}

	private void requestCp(int state) {
		if (screenOff && state != MODE_0) {
			return;
		}
		stateHandler.enqueue(TestState.Cp);
		pendingState = state;
	}

	private void requestInsulation(int state) {
		if (screenOff && state != MODE_0) {
			return;
		}
		stateHandler.enqueue(TestState.Is);
		pendingState = state;
	}

	/**
	 * Every thread is interrupted before any join, so they wind down at the same time rather than
	 * one after another.
	 */
	private void stopWorkers() throws InterruptedException {
		if (voltagePoller != null) {
			voltagePoller.interrupt();
		}
		if (statusPoller != null) {
			statusPoller.interrupt();
		}
		if (sensorPoller != null) {
			sensorPoller.interrupt();
		}
		if (dcWorker != null) {
			dcWorker.interrupt();
		}
		if (acWorker != null) {
			acWorker.interrupt();
		}
		if (loopWorker != null) {
			loopWorker.interrupt();
		}
		voltagePoller.join();
		statusPoller.join();
		sensorPoller.join();
		dcWorker.join();
		acWorker.join();
		loopWorker.join();
	}

	/**
	 * The wake lock is set to null after release, so a second call does not release it again.
	 */
	public void releaseResources() {
		if (screenReceiver != null)
			unregisterReceiver(screenReceiver);
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Queues Init so the device is probed again, and shows a modal notice whose OK button only
	 * dismisses it.
	 */
	private void showPowerWarning() {
		stateHandler.enqueue(TestState.Init);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.idPrompt)
				.setMessage(R.string.dmm_cantshutupPower)
				.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Handles ACTION_FINISH and the screen on/off broadcasts registered in registerScreenReceiver.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_FINISH)) {
				// canExit false suppresses the save prompt on the way out.
				canExit = false;
				if (testing) {
					waitForSafety();
				} else {
					finish();
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// Device swaps are posted to stateHandler so they run on the same thread as reads,
				// after any message already queued.
				if (DeviceInfo.getInstance().releasesOnScreenOff()) {
					stateHandler.post(new Runnable() {
						public void run() {
							device.release();
							device = DmmCommander.newInstance();
						}
					});
					// Stops an auto loop resistance run whose next result is still coming.
					loopIndex = -1;

					showPowerWarning();
				}

			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// Pauses reads, disables all buttons, detaches the current item and blocks further
				// auto steps, then releases the device on the state thread.
				if (DeviceInfo.getInstance().releasesOnScreenOff()) {
					pendingState = msgResume;
					paused = true;
					uiHandler.sendEmptyMessage(msgDisableAll);
					currentItemId = -1;
					screenOff = true;
					stateHandler.post(new Runnable() {
						public void run() {
							device.release();
						}
					});
				}
			}

		}

	};

	/**
	 * Clears the record list and starts the auto chain with its first step, DC tagged 11.
	 */
	private void resetRecords() {
		if (views.records != null) {
			views.records.clear();
			views.listAdapter.notifyDataSetChanged();
		}
		requestDc(11);
	}

	/**
	 * Queues the Uninit safety check and shows a spinner. A background thread then checks
	 * measureState once per second and dismisses the spinner when the handler sets it to 1, 2 or
	 * 3.
	 */
	private void waitForSafety() {
		paused = true;
		// Reset before queuing so a verdict left from an earlier check is not taken for this one.
		measureState = 0;
		stateHandler.enqueue(TestState.Uninit);
		progressDialog = new ProgressDialog(DmmActivityNew.this);
		if (progressDialog != null) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getString(R.string.idPrompt));
			progressDialog.setMessage(getString(R.string.dmm_checkifSafety));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		// Loops until measureState leaves 0; dismissing the spinner and calling finish from this
		// thread goes straight to those calls, while every dialog and toast goes through
		// uiHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(1000);
						if (measureState == MODE_1) {
							progressDialog.dismiss();
							uiHandler.sendEmptyMessage(msgNotClosable);
							return;
						} else if (measureState == MODE_2) {
							progressDialog.dismiss();
							// The save prompt appears only when something was measured and the
							// close did not come from ACTION_FINISH.
							if (views.hasValues() && canExit) {
								uiHandler.sendEmptyMessage(msgSavePrompt);
							} else {
								finish();
							}
							return;
						} else if (measureState == 3) {
							progressDialog.dismiss();
							uiHandler.sendEmptyMessage(msgDisconnect);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Passes the A capacitance value to CpCaculateLenthActivity as "cpvalue" once it parses as a
	 * number; for example "12.5 nF" becomes "12.5". Dashes and status texts give a toast.
	 */
	private void openCpCalc() {
		String cpValue = views.capValueView.getText().toString();
		String newValue = cpValue.replace("nF", "");
		if (isNumeric(newValue.trim())) {
			Intent it = new Intent(DmmActivityNew.this, CpCaculateLenthActivity.class);
			it.putExtra("cpvalue", newValue.trim());
			startActivity(it);
		} else {
			Toast.makeText(this, R.string.dmm_cpDataInvalid, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same for loop resistance under "lrvalue"; for example "3.2 Ω" becomes "3.2".
	 */
	private void openLcCalc() {
		String value = views.lrValueView.getText().toString();
		String lcvalue = value.replace("Ω", "");
		if (isNumeric(lcvalue.trim())) {
			Intent it1 = new Intent();
			it1.setClass(DmmActivityNew.this, LcCaculateLenthActivity.class);
			it1.putExtra("lrvalue", lcvalue.trim());
			startActivity(it1);
		} else {
			Toast.makeText(this, R.string.dmm_lrDataInvalid, Toast.LENGTH_SHORT).show();
		}
	}

	private void openReference(){
		Intent it = new Intent(DmmActivityNew.this, ReferenceStandardActivity.class);
		startActivity(it);
	}
	/**
	 * The listener replaces calParams with the confirmed object, so later length calculations use
	 * the new factors and flags.
	 */
	private void showParamMenu(){
		paramLoadDialog = new DmmSetParamDialog(context, new DmmSetParamDialog.OnParamConfirmListener(){

			@Override
			public void onParamConfirmed(CalParams param) {
				calParams = param;
				Toast.makeText(context, param.toString(), Toast.LENGTH_SHORT).show();
				
			}
			
		});
	}

	/**
	 * Order matters: the widgets need the content view, loadParams needs context, and calParams
	 * must exist before loadParams fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmm_new);

		views = new MainViews();
		context = this;
		initDevice();

		calParams = new CalParams();
		calParams.isAutoCaculateByCp = 0;
		calParams.isAutoCaculateByLc = 0;
		loadParams();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dmm_paramset_menu, menu);
		return true;
	}

	/**
	 * The device is disconnected before the receiver and wake lock are released.
	 */
	@Override
	protected void onDestroy() {
		device.disconnect();
		releaseResources();

		super.onDestroy();
	}

	/**
	 * Time of the last back press that was consumed; 0 makes the first press always count as more
	 * than 2000 ms ago.
	 */
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While not testing, back must be pressed twice between 300 and 2000 ms apart. For
		// example, a press at 0 ms shows the hint, one at 1000 ms exits, and one at 100 ms shows
		// the too-fast toast and restarts the timing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!testing) {
				if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
					Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExitTest), Toast.LENGTH_SHORT)
							.show();
					lastBackPressTime = System.currentTimeMillis();
					return true;
				} else if ((System.currentTimeMillis() - lastBackPressTime) < 300) {
					Toast.makeText(getApplicationContext(), getString(R.string.key_opertoofast), Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
					return true;
				}
			}
			// While testing, one press starts the safety check with no timing rule.
			if (testing) {
				waitForSafety();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This menu item opens the calibration parameter dialog; the default handling still runs
	 * afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menuFtpCharacterset){
			showParamMenu();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Last valid B and C capacitance readings for the 2% comparison in showResult; -1 means none.
	 */
	private float firstReading = -1;
	private float secondReading = -1;

	/**
	 * paused stops further reads, and pendingState -1 keeps late results from advancing an auto
	 * chain.
	 */
	@Override
	protected void onPause() {
		paused = true;
		pendingState = -1;

		super.onPause();
	}

	/**
	 * Must run before releaseResources, which unregisters this receiver.
	 */
	public void registerScreenReceiver() {
		IntentFilter switchFilter = new IntentFilter();

		switchFilter.addAction(ACTION_FINISH);
		switchFilter.addAction(Intent.ACTION_SCREEN_ON);
		switchFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, switchFilter);
	}

	@Override
	protected void onResume() {
		// After a screen-off the resume is delayed by 1500 ms; otherwise msgResume runs at once
		// and clears paused.
		uiHandler.sendEmptyMessageDelayed(msgResume, screenOff ? 1500 : 0);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Set in onCreate; loadParams and showParamMenu use it.
	 */
	private Context context ;
}
