/*
 * Runs a meter through five line measurements (DC, AC, loop resistance, capacitance and
 * insulation) and shows each reading in its own row. Button clicks in ControlPanel clear a row and
 * queue a TestState on MeasureHandler. Its HandlerThread calls the matching DmmCommander read and
 * hands the DmmResult to a ControlPanel callback, which updates the views on the UI thread and
 * often queues the next read. Single tests use step 0, while the one-key run chains steps 11 to 15
 * through pendingState and appends a record line per item. Exit queues Uninit and polls the phase
 * field that the measure thread sets.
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.device.DeviceInfo;
import app.device.DeviceInfo.DeviceType;
import io.text.device.control.Contract;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.dmm.DmmCommander.DmmResult;
import com.ralvivan.function.dmm.DmmCommander.DmmResult.StatusCode;
import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.util.ExclusionChecker.ActiveFunctionSource.SingleFunctionSource;
import com.ralvivan.watermelon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DmmActivity extends BaseActivity {
	
	/**
	 * Broadcast action handled by screenReceiver. It clears keepRunning, so a Safety exit finishes
	 * without the save prompt. It then goes through exitWithCheck when a meter session is running,
	 * or finishes directly otherwise.
	 */
	public static final String FINISH_ACTION = "ACTION_FINISH_DMM";
	
	/**
	 * ControlPanel的Id
	 */
	public int currentItemId = 0;
	/**
	 * Step tag of the last queued measurement, read by the result callbacks: 0 for a single test,
	 * 11 to 15 for the one-key chain (DC 11, AC 12, loop resistance 13, capacitance 14, insulation
	 * 15), and -1 after onPause so no chain step matches. currentItemId above holds the id of the
	 * button that started the run, or -1 after screen off, and chooses between single-test and
	 * chain handling.
	 */
	public int pendingState = 0;
	
	
	public String logTag=TAG;
	
	/**
	 * Set true only by a successful Init probe and false when the probe gets no answer. Close,
	 * back and FINISH_ACTION go through the exit check only while it is true, and msgEleven keeps
	 * every button disabled while it is false.
	 */
	public boolean running=false;
	int retryCount = 0;
    /**
     * Created and shown by exitWithCheck; its polling thread dismisses it once phase leaves 0.
     */
    ProgressDialog progressDialog;
    /**
     * Built in onCreate after setContentView, because its field initializers look views up in that
     * layout.
     */
    ControlPanel panel;
    /**
     * Created in initMeter on a HandlerThread looper, so every meter read and release runs on that
     * thread in queue order, off the UI thread.
     */
    private DmmActivity.MeasureHandler measureHandler;
    /**
     * Screen-bright wake lock taken in initMeter and released in unregisterReceivers.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Created in initMeter with uiHandler and asked to check exclusion for the Dmm function.
     */
    public ExclusionChecker modeController;
    private final static String TAG = "DmmActivity";
    /**
     * Replaced with a new instance on the measure thread when the screen comes back on under power
     * management. Released at screen off, after a Safety exit check and in the stepSix dialog.
     */
    private DmmCommander meter = null;
    
    /**
     * Pass counter for the repeated loop-resistance reads of the one-key run. It is reset to 0
     * after the AC step, counted up to maxLoops by onLrResult, and set to -1 on screen on to stop
     * the loop.
     */
    public int retryCounter=0;
    /**
     * Net count of non-Normal loop-resistance results in the one-key run: each non-Normal result
     * adds one and each Normal subtracts one. Passing 2 jumps retryCounter to maxLoops, so the
     * loop ends early.
     */
    public int lrRetryCounter=0;
    /**
     * Pass limit for the loop-resistance loop. With no early stop the loop makes maxLoops + 1
     * reads, 36 with this value.
     */
    public int maxLoops=35;
    public final int maxRetries=153;
    /**
     * Outcome of the exit check, written by the measure thread and polled by exitWithCheck. It is
     * 0 while waiting, 1 for a non-Safety status, 2 after a Safety status and meter release, and 3
     * when the check returns null.
     */
    public int phase=0;
    /**
     * While true, the measure thread skips every measurement state, so no result callback fires
     * and any repeating read stops. Set by exitWithCheck, onPause and screen off; cleared by
     * msgEleven and by the phase 1 and 3 exit outcomes.
     */
    public boolean busy=false;
    /**
     * Cleared only by FINISH_ACTION and set back by msgEleven. A phase 2 exit offers to save
     * results only while it is true.
     */
    public boolean keepRunning=true;
    /**
     * Set at screen off. While true, the AC, loop-resistance, capacitance and insulation start
     * methods refuse chain steps, and onResume delays its msgEleven reset by 1500 ms. The DC chain
     * step clears it before queuing AC.
     */
    boolean screenOff=false;
    /**
     * Time of the last counted back press, used by onKeyDown's 2000 ms and 300 ms windows.
     */
    private long lastBackPressTime = 0;
    /**
     * Of these step values, stepFive, stepSix and stepSeven also serve as uiHandler message codes.
     * stepFive reaches the case 5 warning toast after a non-Safety exit check, stepSix shows the
     * disconnect dialog after a null check, and stepSeven enables the buttons after a successful
     * Init.
     */
    public final int stepOne =1;
    public final int stepTwo =2;
    public final int stepThree =3;
    public final int stepFour =4;
    public final int stepFive =5;
    public final int stepSix =6;
    public final int stepSeven =7;

    /**
     * msgNine opens the save prompt. msgEleven and msgTwelve are uiHandler codes (reset, and
     * disable all buttons) and also the pendingState tags of the DC and AC chain steps.
     */
    public final int msgNine =9;
    public final int msgTen =10;
    public final int msgEleven =11;
    public final int msgTwelve =12;
    
	Thread workerThread;
	Thread dcThread;
	Thread acThread;
	Thread cpThread;
	Thread insulationThread;
	Thread lrThread;
    String lastValue;
	
	/**
	 * Requests queued to MeasureHandler. The five measurement states map to meter reads, Init
	 * opens a session and Uninit asks whether exit is allowed; IfCanExit and Active do nothing in
	 * the handler's switch.
	 */
	private enum TestState {
		Init,
		Dc,
		Ac,
		Cp,
		Lr,
		Is,
		Uninit,
		IfCanExit,
		Active,
	}
	/**
	 * Runs queued TestState requests on the meter thread. queue is shared with callers on other
	 * threads and guarded by its own monitor. currentState keeps the last state acted on, so an
	 * open AC or loop-resistance session can be ended when another state follows.
	 */
	private final class MeasureHandler extends Handler {
		ArrayList<TestState> queue = new ArrayList<TestState>();
		private TestState currentState;

		public MeasureHandler(Looper looper) {

			super(looper);

		}

		/**
		 * Appends under the queue lock and sends message 1 for each call. When several calls
		 * arrive before the handler runs, the first message drains every queued state, and the
		 * later messages find the queue empty and return.
		 */
		public void enqueue(TestState... items) {

			synchronized (queue) {

				for (int i = 0; i < items.length; i++) {

					queue.add(items[i]);

				}
				this.sendEmptyMessage(1);
			}

		}

		/**
		 * An InterruptedException from a meter read is printed and dropped, so the looper keeps
		 * serving later requests.
		 */
		@Override
		public void handleMessage(Message msg) {

			try {

				processMessage(msg);

			} catch (InterruptedException e) {
				e.printStackTrace();

			}
		}

		/**
		 * Copies and clears the queue under the lock, then works on the copy so enqueue callers
		 * are not blocked during slow meter reads. Unless an Uninit is present, only the last
		 * state of the batch is acted on. Example: queuing Dc then Ac before the handler runs
		 * gives one Ac read and no Dc read.
		 */
		private void processMessage(Message msg) throws InterruptedException {

			ArrayList<TestState> pending = new ArrayList<TestState>();

			synchronized (queue) {
				if (queue.size() == 0) {
					return;
				}
				pending.addAll(queue);
				queue.clear();
			}

			TestState lastState = pending.get(pending.size() - 1);
			// 收到退出请求：丢弃之前的命令并检查能否安全退出
			int idx = pending
					.lastIndexOf(TestState.Uninit);
			if (idx >= 0) {
				// This removes everything up to and including the last Uninit. States queued after
				// it stay in pending but are not run in this pass, because every branch below
				// returns.
				pending.subList(0, idx + 1).clear();
				// The answer of readIfCanExit becomes phase, which exitWithCheck's poll thread
				// waits on. Safety releases the meter, forgets currentState and quits the looper
				// when nothing was queued after the Uninit. Any other status, or a null result,
				// clears busy so measurements can resume.
				DmmResult result = meter.readIfCanExit();
				if (result != null) {
					if (result.getStatus() == StatusCode.Safety) {

						phase = 2;
						meter.release();
						currentState=null;
						if (pending.size() == 0) {
							// After quit the HandlerThread ends, and later enqueue calls are no
							// longer handled.
							this.getLooper().quit();
						}
						return;
					} else {
						phase = 1;
						busy = false;
						return;
					}
				} else {
					busy = false;
					phase = 3;
					return;
				}
			}
			// Only reached when no Uninit was queued, so pending is still non-empty here.
			lastState = pending.get(pending.size() - 1);
			// Ends an open AC or loop-resistance session when the new request differs; a repeated
			// Ac after Ac skips readEndAc. Example: currentState Lr with lastState Cp calls
			// readEndLr before readCp.
			if (currentState != null) {
				if (currentState == TestState.Ac
						&& lastState != TestState.Ac) {
					meter.readEndAc();

				}
				if (currentState == TestState.Lr
						&& lastState != TestState.Lr) {
					meter.readEndLr();

				}

			}
			 // currentState moves to the new state even when busy causes the read below to be
			 // skipped.
			 currentState = lastState;
			 String sss="";
			 
			switch (lastState) {
			// Init closes the meter and probes it with readIfCanExit. A null answer releases the
			// meter, leaves running false and shows a toast. Otherwise stepSeven enables the
			// buttons and the function is started.
			case Init:
				meter.close();
				DmmResult result = meter.readIfCanExit();
				if(result==null)
				{
				meter.release();
				running=false;
				Toast.makeText(DmmActivity.this, R.string.dmm_notfindDmm, Toast.LENGTH_LONG).show();
				}else
				{
				uiHandler.sendEmptyMessage(stepSeven);
				running=true;
				Contract.getInstance().start();
				DeviceInfo.getInstance().startFunction(DeviceType.Dmm);
				}
				break;
				
			case IfCanExit:
				
				break;
			
			
			case Uninit:
				break;
			case Dc:
				// Each measurement is skipped while busy; with no callback, no follow-up read is
				// queued.
				if(busy) break;
 				
 				sss=logTag;
 				panel.onDcResult(meter.readDc());
 				sss=logTag;
 				sss="开始发直流送命令"+"if_Screem_off_and_on"+screenOff;
 				
				break;
				
				
			case Ac:
				sss=logTag;
				if(busy) break;				
				panel.onAcResult(meter.readAc());
		
				
				break;
				
			case Lr:
				sss=logTag;
				if(busy) break;				
				sss=logTag;
				panel.onLrResult(meter.readLr());
				
				
				break;
				
			case Cp:
				if(busy) break;
				sss=logTag;
				panel.onCpResult(meter.readCp());
				break;
				
			case Is:
				if(busy) break;
				sss=logTag;
				
				panel.onInsulationResult(meter.readIs());
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 启动直流测量
	 */
	private void startDcTest(int step){
		// Unlike the other start methods, DC has no screen-off check, so the first step of the
		// chain is queued even while screenOff is set. step is stored for the callback to compare.
		measureHandler.enqueue(TestState.Dc);
		pendingState=step;
		
		
	}
  
	
	/**
	 * 启动交流测量
	 */
    private void startAcTest(int step)
    {
    	String sss="OnBtnAC ----------------1--if_Screem_off_and_on"+screenOff;
    	// While the screen is off, auto-chain steps (step non-zero) are refused, which stops the
    	// chain. Single tests (step 0) still go through.
    	if(screenOff&&step!=0)
    	{
    		return;
    		        		
    	}
    	measureHandler.enqueue(TestState.Ac);
    	pendingState=step;
    		
     }
   /**
	 * 启动环阻测量
	 */
   private void startLrTest(int step)
   {
	   // Same screen-off refusal as AC; step 13 tags a loop-resistance read of the one-key run.
	   if(screenOff&&step!=0) return;
	   measureHandler.enqueue(TestState.Lr);
	   pendingState=step;
   }

   /**
	 * 启动电容测量
	 */
 
  private void startCpTest(int step)
  {
	  // step 14 tags the capacitance step of the one-key run, checked in onCpResult.
	  if(screenOff&&step!=0) return;
	 
	  measureHandler.enqueue(TestState.Cp);
	  pendingState=step;
  }
  /**
	 * 启动绝缘测量
	 */

  private void startInsulationTest(int step)
  {
	  // step 15 tags the last step of the one-key run; onInsulationResult re-enables the buttons
	  // when it sees it.
	  if(screenOff&&step!=0) return;
	  
	  measureHandler.enqueue(TestState.Is);
	  pendingState=step;
	  
  }
    /**
     * Queues Init so a new meter session is opened and probed, then shows a non-cancelable notice
     * whose OK button only closes it. The screen-on receiver posts the meter swap before calling
     * this, so the looper runs that swap before Init.
     */
    private void showPowerWarning() {

		measureHandler.enqueue(TestState.Init);
		AlertDialog alertDialogNeedExclusionConfirm = new AlertDialog.Builder(
				DmmActivity.this).setTitle(R.string.idPrompt).setMessage(R.string.dmm_cantshutupPower).setPositiveButton(R.string.idOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		alertDialogNeedExclusionConfirm.setCanceledOnTouchOutside(false);
		alertDialogNeedExclusionConfirm.setCancelable(false);
		alertDialogNeedExclusionConfirm.show();

	}
    /**
     * Holds the views of the five measurement rows, the control buttons and the record list, and
     * turns DmmResult values into display text and record lines. Its field initializers call
     * findViewById, so it must be constructed after setContentView.
     */
    private class ControlPanel {
    	
    	Button btnDcMeasure= (Button) findViewById(R.id.idDmmMainActivity_TestItemDc_btnDo);
    	TextView tvDcValue=(TextView) findViewById(R.id.idDmmMainActivity_TestItemDc_tvValue);
    	TextView tvDcUnit=(TextView) findViewById(R.id.idDmmMainActivity_TestItemDc_tvUnit);
   
    	/** 交流部分 */
    	Button btnAcMeasure = (Button) findViewById(R.id.idDmmMainActivity_TestItemAc_btnDo);
    	TextView tvAcValue=(TextView) findViewById(R.id.idDmmMainActivity_TestItemAc_tvValue);
    	TextView tvAcUnit=(TextView) findViewById(R.id.idDmmMainActivity_TestItemAc_tvUnit);

    	/** 环阻部分 */
    	Button btnLrMeasure = (Button) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_btnDo);      	   	
    	Button btnLrCalcLength = (Button) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_btnCalLineLen);
    	TextView tvLrValue = (TextView) findViewById(R.id.idDmmMainActivity_TestItemLoopResistance_tvValueUnit);

    	/** 电容部分 */
    	Button btnCpMeasure= (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnDo);
    	Button btnCpCalcLength= (Button) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_btnCalLineLen);
    	TextView tvCpValue = (TextView) findViewById(R.id.idDmmMainActivity_TestItemCapacitance_tvValueUnit);

    	/** 绝缘部分 */
    	Button btnInsulationMeasure= (Button) findViewById(R.id.idDmmMainActivity_TestItemInsulation_btnDo);
        TextView tvIsValue=(TextView) findViewById(R.id.idDmmMainActivity_TestItemInsulation_tvValue);
        TextView tvIsUnit=(TextView) findViewById(R.id.idDmmMainActivity_TestItemInsulation_tvUnit);

        /** 一键测试和关闭的按钮 */
        Button btnAuto=(Button) findViewById(R.id.idDmmMainActivity_TestItemAll_btnAuto);
        Button btnStandard = (Button) findViewById(R.id.idDmmMainActivity_btnStanderd);
        Button btnClose = (Button) findViewById(R.id.idDmmMainActivity_btnClose);
   
       /** 显示记录的表单 */
        ListView lvRecords = (ListView) findViewById(R.id.idDmmMainActivity_Records_lvDisplayer);
    	/**
    	 * Backing list of the record ListView; each entry maps key "0" to one line, matching the
    	 * adapter's from and to arrays.
    	 */
    	ArrayList<HashMap<String, String>> recordItems = new ArrayList<HashMap<String, String>>();
        SimpleAdapter recordAdapter = new SimpleAdapter(
           			DmmActivity.this,
           			recordItems,
           			android.R.layout.simple_list_item_1,
           			new String[]{"0"},
           			new int[]{android.R.id.text1}
           			);
        /**
         * Counts consecutive null results in single DC and AC tests. A null while the count is 0
         * or 1 re-queues the read and adds one; the third null in a row shows the timeout text and
         * stops. So one click makes at most three unanswered reads.
         */
        public int timeoutRetries=0;
 
        /**
         * Wires one shared listener to all ten buttons; it dispatches on the view id.
         */
        public ControlPanel() {
    		
        	lvRecords.setAdapter(recordAdapter);
        	
        	View.OnClickListener clickLister = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
                        case R.id.idDmmMainActivity_btnStanderd:{
						openStandardActivity();
                        	  break;
                        }
						// Each single-test button resets the timeout count, blanks its row and
						// disables only its own measure button. It records its id in currentItemId
						// so the callback takes the single-test branch, then starts with step 0.
						case R.id.idDmmMainActivity_TestItemDc_btnDo: {
							timeoutRetries=0;
							tvDcValue.setText("-");     	
							tvDcUnit.setText("");     	
							setButtonsEnabled(false, true, true,true,true,true);
							currentItemId=R.id.idDmmMainActivity_TestItemDc_btnDo;
							startDcTest(0);
							
							break;
						}
						case R.id.idDmmMainActivity_TestItemAc_btnDo: {
							timeoutRetries=0;
							
							tvAcValue.setText("-");  
 	                        tvAcUnit.setText("");
 	                        currentItemId=R.id.idDmmMainActivity_TestItemAc_btnDo;
							setButtonsEnabled(true, false, true,true,true,true);
                            startAcTest(0);		
							break;
						}
						case R.id.idDmmMainActivity_TestItemLoopResistance_btnDo: {
							timeoutRetries=0;
                           tvLrValue.setText("-"); 
  						   currentItemId=R.id.idDmmMainActivity_TestItemLoopResistance_btnDo;
						   setButtonsEnabled(true, true,false, true,true,true);
	                       startLrTest(0); 
	                      
							break;
						}
						case R.id.idDmmMainActivity_TestItemLoopResistance_btnCalLineLen: {
							openLrCalculator();		
							
							break;
						}
						case R.id.idDmmMainActivity_TestItemCapacitance_btnDo: {
							timeoutRetries=0;
							tvCpValue.setText("-");
							currentItemId=R.id.idDmmMainActivity_TestItemCapacitance_btnDo;
							setButtonsEnabled(true, true,true, false,true,true);
	                        startCpTest(0);
							break;
						}
						case R.id.idDmmMainActivity_TestItemCapacitance_btnCalLineLen: {
							openCpCalculator();
							break;
						}
						case R.id.idDmmMainActivity_TestItemInsulation_btnDo: {
							timeoutRetries=0;
							tvIsValue.setText("-");
 							tvIsUnit.setText("");
							currentItemId=R.id.idDmmMainActivity_TestItemInsulation_btnDo;
							setButtonsEnabled(true, true,true, true,false,true);
	                        startInsulationTest(0);
						    break;
							
						}
						// The one-key run blanks every row, disables all buttons including
						// Standard and Close, and clearRecords starts the chain with DC step 11.
						// The buttons come back when the insulation step reports.
						case R.id.idDmmMainActivity_TestItemAll_btnAuto: {
							resetDisplays();
							currentItemId=R.id.idDmmMainActivity_TestItemAll_btnAuto;

							setButtonsEnabled(false, false, false,false,false,false);
							clearRecords();
						
							break;
						}
                        // With a live meter session, close goes through the exit check instead of
                        // finishing at once.
                        case R.id.idDmmMainActivity_btnClose: {
                        	if(running)
                        	{
                        	exitWithCheck();
                            }else{
                            	finish();
                            	
                            }
                            break;
                        }
					
					
					
						default:
							break;
					}

				}
			};
			
    		
        	btnDcMeasure.setOnClickListener(clickLister);
        	btnAcMeasure.setOnClickListener(clickLister);
			btnLrMeasure.setOnClickListener(clickLister);
			btnCpMeasure.setOnClickListener(clickLister);
			btnInsulationMeasure.setOnClickListener(clickLister);
			btnAuto.setOnClickListener(clickLister);
            btnStandard.setOnClickListener(clickLister);                                                                 
            btnClose.setOnClickListener(clickLister);  
        	btnLrCalcLength.setOnClickListener(clickLister);
			btnCpCalcLength.setOnClickListener(clickLister);

        	// The length calculators stay disabled until a Normal loop-resistance or capacitance
        	// reading enables them.
        	btnLrCalcLength.setEnabled(false);
			btnCpCalcLength.setEnabled(false);
        	 
			resetDisplays();
		}

		/**
		 * Adds one line under key "0" and notifies the adapter so the list redraws.
		 */
		private void appendRecord(String values) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("0", values);
			recordItems.add(map);
			recordAdapter.notifyDataSetChanged();
		}

		/**
		 * The sixth flag also drives the Standard and Close buttons, so both are unusable during
		 * the one-key run.
		 */
		private void setButtonsEnabled(boolean isDcButtonEnabled, boolean isAcButtonEnabled, boolean isLrButtonEnabled, boolean isCpButtonEnabled, boolean isInsulationButtonEnabled,
				boolean isAutoButtonEnabled) {
			btnLrMeasure.setEnabled(isLrButtonEnabled);
			btnAcMeasure.setEnabled(isAcButtonEnabled);
			btnDcMeasure.setEnabled(isDcButtonEnabled);
			btnCpMeasure.setEnabled(isCpButtonEnabled);
			btnInsulationMeasure.setEnabled(isInsulationButtonEnabled);
			btnAuto.setEnabled(isAutoButtonEnabled);
			btnStandard.setEnabled(isAutoButtonEnabled);
			btnClose.setEnabled(isAutoButtonEnabled);

		}

		/**
		 * Joins the views' texts with no separator into one record line. The chain uses it for a
		 * result whose getStatus throws IllegalArgumentException.
		 */
		private void appendTextValues(TextView... textViews) {
			String values = "";
			for (int i = 0; i < textViews.length; i++) {
				values += textViews[i].getText().toString();
			}
			appendRecord(values);
		}

		private void appendRecords(String... items) {
			String values = "";
			for (int i = 0; i < items.length; i++) {
				values += items[i];
			}

			appendRecord(values);
		}

		/**
		 * Puts "-" in every value view, the text hasValues treats as empty, and disables both
		 * length calculators.
		 */
		private void resetDisplays() {
			tvDcUnit.setText("");    	
			tvDcValue.setText("-");     	
            tvAcUnit.setText("");
    		tvAcValue.setText("-");
    		tvLrValue.setText("-");
    		tvCpValue.setText("-");
    		tvIsValue.setText("-");
    		tvIsUnit.setText("");
    		btnLrCalcLength.setEnabled(false);
			btnCpCalcLength.setEnabled(false);
		}

        /** 生成Bundle */
		public Bundle buildResultBundle() {
			Bundle applicationBundle = new Bundle();
			

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
 			String strTimes = df.format(new Date());
			
			applicationBundle.putString("dcValue", tvDcValue.getText().toString() + tvDcUnit.getText().toString());
			applicationBundle.putString("acValue", tvAcValue.getText().toString()+tvAcUnit.getText().toString());
			applicationBundle.putString("lrValue", tvLrValue.getText().toString());
			applicationBundle.putString("cpValue", tvCpValue.getText().toString());
			applicationBundle.putString("isValue", tvIsValue.getText().toString()+tvIsUnit.getText().toString());
			applicationBundle.putString("times", strTimes);

			return applicationBundle;
		}


		public void showResult(int currentStep, String acValue,
				String dcValue, String lrValue, String cpValue, String isValue) {
			switch (currentStep) {
			case 1:
				tvDcValue.setText(dcValue);
				tvAcValue.setText("-");
				tvLrValue.setText("-");
				tvCpValue.setText("-");
				tvIsValue.setText("-");
				break;
			case 2:
				tvAcValue.setText(acValue);
				tvLrValue.setText("-");
				tvCpValue.setText("-");
				tvIsValue.setText("-");
				break;
			case 3:
				tvLrValue.setText(lrValue);
				tvCpValue.setText("-");
				tvIsValue.setText("-");
				break;
			case 4:
				tvCpValue.setText(cpValue);
				tvIsValue.setText("-");
				break;
			case 5:
				tvIsValue.setText(isValue);
				break;
			default:
				break;
			}
			
			
		}

		/**
		 * Handles an AC result on the UI thread. In a single test, getStatus is first called in a
		 * try as a probe; if it throws IllegalArgumentException, the raw code is shown and the
		 * button returns. An AlternatingCurrent or out-of-range reading is shown and re-queued, so
		 * the test keeps running. A Positive status shows that the line carries DC and stops.
		 */
		public void onAcResult(final DmmResult dmmResult) {
			runOnUiThread(new Runnable() {

				public void run() {
					if(currentItemId==R.id.idDmmMainActivity_TestItemAc_btnDo)
					{
						if(dmmResult!=null)
						{
							timeoutRetries=0;	
							try
							{
								dmmResult.getStatus();
							}catch(IllegalArgumentException  e)
							{  
				                String str= "" + (int) dmmResult.getCode();
				                tvAcValue.setText(getString(R.string.dmm_statusCode)+str);
                                  tvAcUnit.setText("");
                                  btnAcMeasure.setEnabled(true);
								return;
							}
							if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
							{
							tvAcValue.setText(dmmResult.getText()+" V");
				            startAcTest(0);
				            return;
							}else if(dmmResult.getStatus()!=StatusCode.Positive)
							{
							   tvAcValue.setText(R.string.dmm_outRange);
							   tvAcUnit.setText("");
				                startAcTest(0);
				                return;
							}
							tvAcValue.setText(R.string.dmm_linehaveDc);
						}else
						{
							if(timeoutRetries<2)
							{
								startAcTest(0);
								timeoutRetries++;
								return;	
							}else{
								
							timeoutRetries=0;
							tvAcValue.setText(R.string.dmm_OutTimeNoReturn);
							}
							}
							
						  
                        tvAcUnit.setText("");
                        btnAcMeasure.setEnabled(true);
					}else if(pendingState==msgTwelve&&currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)
					{
						  String strAc="";
						if(dmmResult!=null)
						{
							try
							{
								dmmResult.getStatus();
							}catch(IllegalArgumentException  e)
							{
								String str= "" + (int) dmmResult.getCode();
				                tvAcValue.setText(getString(R.string.dmm_statusCode)+str);
                                 tvAcUnit.setText("");
                                 appendTextValues(tvAcValue);
                                 startLrTest(13);	
                                 return;
							}
							if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
							{
							tvAcValue.setText(dmmResult.getText()+" V");
							strAc=getString(R.string.dmm_acDataWei)+tvAcValue.getText().toString();
							}else if(dmmResult.getStatus()==StatusCode.Positive)
							{
				                tvAcValue.setText(R.string.dmm_linehaveDc);
				                tvAcUnit.setText("");
				                strAc=getString(R.string.dmm_acLineHaveDc);
							}
 							else
							{
							   tvAcValue.setText(R.string.dmm_outRange);
				                tvAcUnit.setText("");
								 strAc=getString(R.string.dmm_acOutRange);
							}
						}
						else
						{
							 tvAcValue.setText(R.string.dmm_OutTimeNoReturn);
                             tvAcUnit.setText("");
                             strAc=getString(R.string.dmm_acOutTimeNoReturn);
							}
						
						appendRecord(strAc);
						retryCounter = 0;
						lrRetryCounter=0;
						startLrTest(13);
						
					}
				}
			});
		}

		/**
		 * Handles a capacitance result on the UI thread. A single test re-enables its button first
		 * and never re-queues, and the display is updated only for pendingState 0 or 14. A null
		 * result shows the timeout text without retry. On step 14 of the one-key run, the line is
		 * recorded and insulation starts with step 15.
		 */
		public void onCpResult(final DmmResult dmmResult) {
			runOnUiThread(new Runnable() {

				public void run() {
					String strCp=null;
					if(currentItemId==R.id.idDmmMainActivity_TestItemCapacitance_btnDo)
                    {
						btnCpMeasure.setEnabled(true);
                     }
					 if(pendingState==14||pendingState==0)
					{
							if(dmmResult!=null)
						{
						try{
							dmmResult.getStatus();
							}catch(IllegalArgumentException  e)
							{
								String str= "" + (int) dmmResult.getCode();
			                    tvCpValue.setText(getString(R.string.dmm_statusCode)+str);
							    btnCpCalcLength.setEnabled(false);
							 if (currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)
		                   		{ 
		                   			appendTextValues(tvCpValue);
		                           	 startInsulationTest(15);	
		                   		}
							 	return;
							} 
							if(dmmResult.getStatus() == StatusCode.Normal)
							{
						       tvCpValue.setText(dmmResult.getText()+" nF");
            			        btnCpCalcLength.setEnabled(true);
								strCp=getString(R.string.dmm_cpDataWei)+tvCpValue.getText().toString();
							}else if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
							{
			        			tvCpValue.setText(R.string.dmm_linehaveAc);
							    btnCpCalcLength.setEnabled(false);
 								strCp=getString(R.string.dmm_cpLineHaveInter);
							}else if(dmmResult.getStatus() == StatusCode.Positive)
							{
								tvCpValue.setText(R.string.dmm_linehaveDc);
							    btnCpCalcLength.setEnabled(false);
								strCp=getString(R.string.dmm_cpLineHaveDc);
							}else if(dmmResult.getStatus() == StatusCode.OutRange)
							{
								tvCpValue.setText(R.string.dmm_outRange);
							    btnCpCalcLength.setEnabled(false);
								strCp=getString(R.string.dmm_cpOutRange);
				         		}
						}
						else
						{
					         timeoutRetries=0;
							 tvCpValue.setText(R.string.dmm_OutTimeNoReturn);
							 strCp=getString(R.string.dmm_cpOutTimeNoReturn);
						}
					}
					if(pendingState==14&&currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)
				 	{ 
						appendRecord(strCp);
 			        	startInsulationTest(15);	
				   }	 

				}
			});
		}
		/**
		 * Returns false only when all five value views read "-" after trimming. A phase 2 exit
		 * uses it to choose between the save prompt and finishing.
		 */
		public boolean  hasValues()
		{
			if(tvDcValue.getText().toString().trim().equals("-")&&tvAcValue.getText().toString().trim().equals("-")&&tvLrValue.getText().toString().trim().equals("-")&&tvCpValue.getText().toString().trim().equals("-")&&tvIsValue.getText().toString().trim().equals("-"))
			return false;
			else
			return true;

		}

		/**
		 * Handles a DC result on the UI thread. In a single test, Negtive, Positive and OutRange
		 * readings are shown and re-queued, so DC keeps measuring. AlternatingCurrent shows that
		 * the line carries AC and stops with the button enabled. Negtive text gets a leading minus
		 * except "0.0", which would otherwise read -0.0 V.
		 */
		public void onDcResult(final DmmResult dmmResult) {
			runOnUiThread(new Runnable() {

				public void run() {
					String strDc=null;
					
					if(currentItemId==R.id.idDmmMainActivity_TestItemDc_btnDo)
					{
						if(dmmResult!=null)
						{
							timeoutRetries=0;
							try
							{
								dmmResult.getStatus();
							}catch(IllegalArgumentException  e)
							{
								String str= "" + (int) dmmResult.getCode();
			                    tvDcValue.setText(getString(R.string.dmm_statusCode)+str);
			                    tvDcUnit.setText("");
			                    btnDcMeasure.setEnabled(true);
							return;
							}
							if(dmmResult.getStatus() == StatusCode.Negtive)
							{
								if(dmmResult.getText().equals("0.0"))
								{
								tvDcValue.setText("0.0"+" V");
								}else
									tvDcValue.setText("-"+dmmResult.getText()+" V");
				                startDcTest(0);
				                return;
							}else if(dmmResult.getStatus() == StatusCode.Positive)
							{
	
								tvDcValue.setText(""+dmmResult.getText()+" V");
				                startDcTest(0);
				                return;
							}else if(dmmResult.getStatus() != StatusCode.AlternatingCurrent)
							{
								if(dmmResult.getStatus() == StatusCode.OutRange)
								{
				            tvDcValue.setText(R.string.dmm_outRange);
				            startDcTest(0);
			                tvDcUnit.setText("");
								}
								return;
							}
							tvDcValue.setText(R.string.dmm_linehaveAc);
						}else{
							
							if(timeoutRetries<2)
							{
								
								startDcTest(0);
								timeoutRetries++;
								return;	
							}else{
								
							tvDcValue.setText(R.string.dmm_OutTimeNoReturn);
							}
							}
						  
                        tvDcUnit.setText("");
                        btnDcMeasure.setEnabled(true);
					}else if(pendingState==msgEleven&&currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)
					{
						if(dmmResult!=null)
						{
							try
							{
								dmmResult.getStatus();
							}catch(IllegalArgumentException  e)
							{
								String str= "" + (int) dmmResult.getCode();
			                    tvDcValue.setText(getString(R.string.dmm_statusCode)+str);
			                    tvDcUnit.setText("");
			                    appendTextValues(tvDcValue);
			                    screenOff=false;
                              	startAcTest(12);	
							
			                    return;
							}
							if(dmmResult.getStatus() == StatusCode.Negtive)
							{
								if(dmmResult.getText().equals("0.0"))
								{
								tvDcValue.setText("0.0"+" V");
								}else
									tvDcValue.setText("-"+dmmResult.getText()+" V");
								strDc=getString(R.string.dmm_dcDataWei)+tvDcValue.getText().toString();
				
							}else if(dmmResult.getStatus() == StatusCode.Positive)
							{
								tvDcValue.setText(dmmResult.getText()+" V");
								strDc=getString(R.string.dmm_dcDataWei)+tvDcValue.getText().toString();
				                
							}else if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
							{
							tvDcValue.setText(R.string.dmm_linehaveAc);
				                tvDcUnit.setText("");
			                    strDc=getString(R.string.dmm_dcLineHaveInter);
							}else if(dmmResult.getStatus() == StatusCode.OutRange)
							{
				                tvDcValue.setText(R.string.dmm_outRange);
				                tvDcUnit.setText("");
                                strDc=getString(R.string.dmm_dcOutRange);
							}
						}else
						{
							tvDcValue.setText(R.string.dmm_OutTimeNoReturn);
                            tvDcUnit.setText("");                               		                        					
                            strDc=getString(R.string.dmm_dcOutTimeNoReturn);
						}
						
					    appendRecord(strDc);
					    screenOff=false;
		                startAcTest(12);
                        return;
					}
				}
			});
		}

		/**
		 * Handles an insulation result on the UI thread, the last step of the one-key run. Values
		 * are shown for pendingState 0 or 15, and a null result shows the timeout text without
		 * retry. On step 15 the line is recorded and every button is enabled again.
		 */
		public void onInsulationResult(final DmmResult dmmResult) {
			runOnUiThread(new Runnable() {

				public void run() {
					String strIs=null;
					 if(currentItemId==R.id.idDmmMainActivity_TestItemInsulation_btnDo)
                     {
						btnInsulationMeasure.setEnabled(true);
                     }
				if(pendingState==15||pendingState==0)
                    {
							if(dmmResult!=null)
						{
						try{   
							dmmResult.getStatus();
							}catch(IllegalArgumentException  e)
							{
								String str= "" + (int) dmmResult.getCode();
								tvIsValue.setText(getString(R.string.dmm_statusCode)+str);
 								tvIsUnit.setText("");
			                     	if (currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)
  	                       		   {
                                       appendTextValues(tvIsValue);
                                       setButtonsEnabled(true, true,true, true,true,true);
			                     	 }
			                     	 return;
							}
							if(dmmResult.getStatus() == StatusCode.Normal)
							{
							tvIsValue.setText(dmmResult.getText()+" M\u03A9");
							strIs=getString(R.string.dmm_IsDataWei)+tvIsValue.getText().toString();
							}else if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
							{
							tvIsValue.setText(R.string.dmm_linehaveAc);
			                tvIsUnit.setText("");
			    			strIs=getString(R.string.dmm_IsLineHaveInter);
							}else if(dmmResult.getStatus() == StatusCode.Positive)
							{
							tvIsValue.setText(R.string.dmm_linehaveDc);
			                tvIsUnit.setText("");
						   strIs=getString(R.string.dmm_IsLineHaveDc);
							}else if(dmmResult.getStatus() == StatusCode.OutRange)
							{
							tvIsValue.setText(R.string.dmm_outRange);
			                tvIsUnit.setText("");
			                strIs=getString(R.string.dmm_IsOutRange);
			                
							}
						}
						else
						{
							
					        timeoutRetries=0;
							tvIsValue.setText(R.string.dmm_OutTimeNoReturn);
			                tvIsUnit.setText("");
			                strIs=getString(R.string.dmm_IsOutTimeNoReturn);
							
							
						}
					    
				   }
					 if(pendingState==15&&currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)
				   { 
					appendRecord(strIs);
				    setButtonsEnabled(true, true,true, true,true,true);

				   }
				}
			});
		}

		/**
		 * Handles a loop-resistance result on the UI thread. In a single test only a Normal
		 * reading is re-queued, along with enabling the length calculator. AC, DC, out-of-range,
		 * timeout and unknown codes stop and re-enable the measure button. Step 13 of the one-key
		 * run repeats the read through retryCounter.
		 */
		public void onLrResult(final DmmResult dmmResult) {
			runOnUiThread(new Runnable() {

				public void run() {
					 String strLr=null;
					if(currentItemId==R.id.idDmmMainActivity_TestItemLoopResistance_btnDo)
					{
						if(dmmResult!=null)
						{
						   try{
							   dmmResult.getStatus();
						}catch(IllegalArgumentException  e)
						{
							String str= "" + (int) dmmResult.getCode();
							tvLrValue.setText(getString(R.string.dmm_statusCode)+str);
			                btnLrMeasure.setEnabled(true);
							
							return;
							
						}
							if(dmmResult.getStatus()==StatusCode.Normal)
						{
							tvLrValue.setText(dmmResult.getText()+" \u03A9");
				            startLrTest(0);
				            btnLrCalcLength.setEnabled(true);
						}else if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
						{
							tvLrValue.setText(R.string.dmm_linehaveAc);
				            btnLrCalcLength.setEnabled(false);
				            btnLrMeasure.setEnabled(true);
						}else if(dmmResult.getStatus() == StatusCode.Positive)
						{
							tvLrValue.setText(R.string.dmm_linehaveDc);
				            btnLrCalcLength.setEnabled(false);
				            btnLrMeasure.setEnabled(true);
						}else if(dmmResult.getStatus() == StatusCode.OutRange)
						{
							tvLrValue.setText(R.string.dmm_outRange);
				            btnLrMeasure.setEnabled(true);
						}
						}else{
							timeoutRetries=0;	
							
							tvLrValue.setText(R.string.dmm_OutTimeNoReturn);
				            btnLrMeasure.setEnabled(true);
				            btnLrCalcLength.setEnabled(false);
						}
							  					       				
					     }else if(pendingState==13&&currentItemId==R.id.idDmmMainActivity_TestItemAll_btnAuto)				
					     {
						 	if(dmmResult!=null)
						 	{
						 		try{
						 			dmmResult.getStatus();
						 		} catch(IllegalArgumentException  e)
					                		{
						                    String str= "" + (int) dmmResult.getCode();
			                      	        tvLrValue.setText(getString(R.string.dmm_statusCode)+str);
							 	             appendTextValues(tvLrValue);
							 	             startCpTest(14);	
							 	             return;
					                		}
                                if(dmmResult.getStatus()==StatusCode.Normal)
								{ 				            
				                        tvLrValue.setText(dmmResult.getText()+" \u03A9");
				        	            btnLrCalcLength.setEnabled(true);
				        	            strLr=getString(R.string.dmm_lrDataWei)+tvLrValue.getText().toString();
				        	            lrRetryCounter--;
								}else if(dmmResult.getStatus() == StatusCode.AlternatingCurrent)
				                {
				                	tvLrValue.setText(R.string.dmm_linehaveAc);
				                	btnLrCalcLength.setEnabled(false);
				                	lrRetryCounter++;
				                	if(lrRetryCounter>2)
				                	{
				                	retryCounter=maxLoops;
				                	lrRetryCounter=0;
				                	}
				                	strLr=getString(R.string.dmm_lrLineHaveInter);
				                } else if(dmmResult.getStatus()==StatusCode.Positive)
				                {
								    tvLrValue.setText(R.string.dmm_linehaveDc);
								    btnLrCalcLength.setEnabled(false);
							        lrRetryCounter++;
							        if(lrRetryCounter>2)
								    {
                                      retryCounter=maxLoops;
								      lrRetryCounter=0;
 								    }
								    strLr=getString(R.string.dmm_lrLineHaveDc);
				                }else if(dmmResult.getStatus() == StatusCode.OutRange)
            					{							
                                    tvLrValue.setText(R.string.dmm_outRange);
  						            btnLrCalcLength.setEnabled(false);
    					            lrRetryCounter++;
    					            if(lrRetryCounter>2)
    					            {
    					            retryCounter=maxLoops;
    					            lrRetryCounter=0;
    					            }
    					            strLr=getString(R.string.dmm_lrOutRange);
				                }
				                }else{							 				
							 	    	 tvLrValue.setText(R.string.dmm_OutTimeNoReturn);

							        	 strLr=getString(R.string.dmm_lrOutTimeNoReturn);
					                }	
								
								// 一键测试时环阻重复测量，直到达到 maxLoops 次
								if(retryCounter<0) return;
								// Example: after AC sets retryCounter to 0, each result seen while
								// it is 0 to 34 adds one and re-queues, so the 36th result finds
								// 35 and starts capacitance with step 14. If non-Normal results
								// outnumber Normal ones by three, lrRetryCounter passes 2,
								// retryCounter jumps to 35 and that same result ends the loop.
								if(retryCounter<maxLoops&&retryCounter>=0)
				                {
				                	retryCounter++;
				                	String str="环阻测试"+retryCounter;
				                	  startLrTest(13);
				                    	 
				                }else
				                {
				                	// Only the loop's last result is recorded; earlier passes
				                	// update the display only.
				                	if(retryCounter==maxLoops)
							    	{   
				                		appendRecord(strLr);
					                	startCpTest(14);
				                     }	 
				                }}
				             }
					    
				});
		}
    }

	/**
	 * Empties the record list, refreshes the adapter and starts the one-key chain with DC step 11.
	 */
	private void clearRecords() {
		if(panel.recordItems!=null)
		{	panel.recordItems.clear();
			panel.recordAdapter.notifyDataSetChanged();
		}
		startDcTest(11);
		
		
	}
    
    /**
     * busy stops new measurement reads, and phase is reset before Uninit is queued, so the poll
     * below acts only on this check's answer.
     */
    private void exitWithCheck() {
    	busy=true;  
    	phase=0;
    	measureHandler.enqueue(TestState.Uninit);
		progressDialog = new ProgressDialog(this);
		
        		                   	if(progressDialog!=null){      			   

									progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			                       	progressDialog.setTitle(getString(R.string.idPrompt));

				               		progressDialog.setMessage(getString(R.string.dmm_checkifSafety));
			   
                                    progressDialog.setIndeterminate(true);
			  
                                    progressDialog.setCancelable(false);
                                    
			                      	progressDialog.setCanceledOnTouchOutside( false);

				                   progressDialog.show();
                                
                                   }

									// This polls phase once a second until the measure thread sets
									// it to 1, 2 or 3. phase is reset above before Uninit is queued.
									new Thread() {

										public void run() {
											try {
												boolean loop=true;
											    while (loop)
											    	{
											       sleep(1000);
										               // Phase 1 (any non-Safety status) sends stepFive,
										               // which shows the warning toast. Phase 2 shows the
										               // save prompt when any row has a value and
										               // keepRunning holds, and finishes otherwise. Phase 3
										               // (no answer) sends stepSix, the disconnect dialog.
										               // The progress dialog is dismissed in every case.
										               if(phase==1)
						 			                	{
											            progressDialog.dismiss();
 				                                        uiHandler.sendEmptyMessage(stepFive);
 						 			                    loop=false;
 				                	                    break;
											              } if(phase==2)
											             { 
 					                                        progressDialog.dismiss();
					  		                                if(panel.hasValues()&&keepRunning)
					  		                                uiHandler.sendEmptyMessage(msgNine);
					  		                                else
					  		                                finish();  
				                 			                loop=false;
 				                 			                break;
											             }else if(phase==3)
											            {
					                                        progressDialog.dismiss();
									  		                uiHandler.sendEmptyMessage(stepSix);
	                 			                            loop=false;
										                    break;
	                 			                
											            }
									        	}
											    
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
									
    }
	
    /**
     * Removes "nF", trims, and checks that the rest parses as a float before opening the length
     * calculator with it as cpvalue. Example: "12.5 nF" gives "12.5", while a status text fails
     * the parse and shows a toast instead.
     */
    private void  openCpCalculator()
    {  String cp=panel.tvCpValue.getText().toString().replace("nF", "");
      if(isNumeric(cp.trim()))     
      {  
    	
        Intent i=new Intent(DmmActivity.this,CpCaculateLenthActivity.class);
         i.putExtra("cpvalue", cp.trim());
		startActivity(i);
      } else
      {
    	  Toast.makeText(DmmActivity.this, R.string.dmm_cpDataInvalid, Toast.LENGTH_SHORT).show();
      }
	  
    }

    /**
     * Works like the capacitance calculator: removes the ohm sign and passes the trimmed number as
     * lrvalue.
     */
    private void  openLrCalculator()
    {
    	String lr=(String) panel.tvLrValue.getText().toString().replace("Ω", "");
		if(isNumeric(lr.trim()))
		{
        Intent i=new Intent();
        i.setClass(DmmActivity.this, LcCaculateLenthActivity.class);
      
        i.putExtra("lrvalue", lr.trim());
		startActivity(i);
		}else
		{
			Toast.makeText(DmmActivity.this, R.string.dmm_lrDataInvalid, Toast.LENGTH_SHORT).show();
		}
    }
    
    private void openStandardActivity() {
        Intent i=new Intent(DmmActivity.this, ReferenceStandardActivity.class);
		startActivity(i);
    }
    
    
    
    
    private void stopWorkers() throws InterruptedException {
		if (dcThread != null)
			dcThread.interrupt();
		if (acThread != null)
			acThread.interrupt();
		if (cpThread != null)
			cpThread.interrupt();
		if (insulationThread != null)
			insulationThread.interrupt();
		if (lrThread != null)
			lrThread.interrupt();
		if (workerThread != null)
			workerThread.interrupt();

		dcThread.join();
		acThread.join();
		cpThread.join();
		insulationThread.join();
		lrThread.join();
		workerThread.join();
	}
    
    /**
     * Any text Float.parseFloat accepts counts as numeric, including forms such as "1e3" or "NaN";
     * the parsed value is discarded.
     */
    public  boolean isNumeric(String str){ 
		 try{     
		 float f=Float.parseFloat(str); 
		 } catch(NumberFormatException e){ 
		 return false; 
		 } 
		 return true; 
		 }

  /**
   * Unregisters screenReceiver and releases the wake lock, then sets it to null so a second call
   * skips the release.
   */
  public void unregisterReceivers(){
	  if(screenReceiver!=null)
	  unregisterReceiver(screenReceiver);
	  if(wakeLock!=null){
		wakeLock.release();
		wakeLock=null;
	  }
	  	 
	  
  }

 /**
  * One receiver handles the finish action and both screen-on and screen-off events.
  */
 public void registerScreenReceiver() {
    IntentFilter f = new IntentFilter();
    f.addAction(FINISH_ACTION);
	f.addAction(Intent.ACTION_SCREEN_ON);
	f.addAction(Intent.ACTION_SCREEN_OFF);
	registerReceiver(screenReceiver, f);
				
}

 /**
  * Order matters here. The HandlerThread is started before getLooper, which waits for its looper,
  * and measureHandler exists before the receiver is registered, since screen events post to it.
  * pendingState starts at 11. The Init request that opens a session is queued by showPowerWarning.
  */
 public void initMeter()
 {
	meter=DmmCommander.newInstance();
	PowerManager peManager=(PowerManager)getSystemService("power");
	wakeLock=peManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
	wakeLock.acquire();
	HandlerThread ht = new HandlerThread(TAG);
	pendingState=msgEleven;
	ht.start();
    measureHandler = new DmmActivity.MeasureHandler(ht.getLooper());
    registerScreenReceiver();
   	modeController = new ExclusionChecker(DmmActivity.this, uiHandler);
   	modeController.checkExclusion(DeviceType.Dmm,	new SingleFunctionSource(DeviceType.Dmm));
				
 }
 
 /**
  * Reacts to the finish action and to screen on and off. The screen cases act only when DeviceInfo
  * reports power management, and meter work is posted to measureHandler so it runs on the meter
  * thread.
  */
 private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
						

     	@Override
    	public void onReceive(Context context, Intent intent) {
		
			if (intent.getAction().equals(FINISH_ACTION)) {
				keepRunning=false;
				if(running)
					exitWithCheck();
			 		else
			 			finish();
						
			}if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if(DeviceInfo.getInstance().isPowerManaged())
				{
				    measureHandler.post(new Runnable() {
				    	public void run() {
				    		meter.release();
				    		meter=DmmCommander.newInstance();
				    	}
				    });
                    // -1 makes onLrResult return before re-queuing, ending a loop-resistance loop
                    // that was in progress.
                    retryCounter=-1;		
				    showPowerWarning();		
			    }
						
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if(DeviceInfo.getInstance().isPowerManaged())
				{
					// Screen off stops everything: the chain tag goes back to 11, busy is set and
					// msgTwelve disables all buttons. currentItemId becomes -1 so late callbacks
					// match no single test, and the meter is released on its own thread.
					pendingState=msgEleven;
					busy=true;
                    uiHandler.sendEmptyMessage(msgTwelve);																																						
                    currentItemId=-1;
                    screenOff=true;
				    measureHandler.post(new Runnable() {
				    	public void run() {
				    		meter.release();
				    	}
				    });
				    
                }
					
			}
		}

	};
	 

	/**
	 * Created on the main thread's looper, since a no-argument Handler binds to the looper of the
	 * thread that constructs it. Receives step and message codes from the measure thread, the exit
	 * poll thread and onResume.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
						switch (msg.what) {
						// msgEleven, sent by onResume, resets the exit state and busy, and enables
						// all buttons only when a meter session is running.
						case msgEleven:  {
							phase=0;
							busy=false;
							
							keepRunning=true;
                            
                          	if(running==false) 
                           	 {
                                panel.setButtonsEnabled(false, false,false, false,false,false);
                           	 
                           	 break;
                           	 }
							panel.setButtonsEnabled(true, true,true, true,true,true);			
							break;
					      			
						}
						case stepSeven: {
							
							panel.setButtonsEnabled(true, true,true, true,true,true);

							break;
							  
						}
                        case 70913:{
                       			           finish(); 			                      			             		                  			                   		     			               
                       			           break;
                       			           
                       		  }
                        // stepSix: the exit check got no answer, so the meter is released and the
                        // activity finishes after the user confirms.
                        case stepSix:{
                        	AlertDialog alertDialog=new AlertDialog.Builder(DmmActivity.this) .setTitle(R.string.idPrompt)
					        .setMessage(R.string.disconnectandExit)
					        .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {						   
					        	meter.release();
						        finish();
					         }})
		 	                .create();
                        	 alertDialog.setCancelable(false);
                        	 alertDialog.setCanceledOnTouchOutside(false);
                        	 alertDialog.show();
                        	break;					
			                       		  
			              }
                        case 70912:{
                        	showPowerWarning();
                       			 
                       			 break;				                       		  
			              }
                        case msgTwelve:{
                        	panel.setButtonsEnabled(false, false,false, false,false,false);
			                break;                	
			              }
                        case 5:  
							Toast.makeText(DmmActivity.this, R.string.dmm_dangercanntclose, Toast.LENGTH_LONG).show();
							break;
                        // msgNine: both choices queue Uninit again and finish; OK first opens
                        // DmmSaveActivity with the row values from buildResultBundle.
                        case msgNine:{
					        AlertDialog alertDialog=new AlertDialog.Builder(DmmActivity.this) .setTitle(R.string.idPrompt)
        					        .setMessage(R.string.dmm_ifSaveFile)
					                .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {		
                            	Intent intent=new Intent(DmmActivity.this,DmmSaveActivity.class);
						        intent.putExtras(panel.buildResultBundle());
						        startActivity(intent); 			
						        measureHandler.enqueue(TestState.Uninit);
						        finish();
					               }})
					               .setNegativeButton(R.string.idCancel,new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {		
					                       measureHandler.enqueue(TestState.Uninit);
                                           finish();  
					               }}).create();
                        	 alertDialog.setCanceledOnTouchOutside(false);
                        	 alertDialog.setCancelable(false);
                        	 alertDialog.show();
                       			 
                       			 break;
                                 }
                        default:
                        	break;
						}
					}
	};
   
 /**
  * ControlPanel is built before initMeter, so it exists before any uiHandler message touches
  * panel.
  */
 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmm_main_activity);
        panel=new DmmActivity.ControlPanel();
        initMeter();
	}
	/**
	 * Disconnects the meter, then unregisters the receiver and releases the wake lock.
	 */
	@Override
	protected void onDestroy() {		
		meter.disconnect();		
		unregisterReceivers();		
		super.onDestroy();
	}

	/**
	 * When no session runs, back needs a second press between 300 and 2000 ms after the last
	 * counted one. Example: a press at 0 ms shows a hint and a press at 1000 ms finishes, while a
	 * press at 100 ms shows a too-fast hint and restarts the window. With a session running, every
	 * back press starts the exit check. Both paths consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {

		    	    // 实现类似双击后退按钮退出
			if(!running)
			{
		    	    if ( (System.currentTimeMillis() - lastBackPressTime) > 2000)
		    	    {
		    	       Toast.makeText(getApplicationContext(), getString(R.string.idPressAgainToExitTest), Toast.LENGTH_SHORT).show();
		    	       lastBackPressTime = System.currentTimeMillis();

		    	       return true;
		    	    }
		    	    if ( System.currentTimeMillis() - lastBackPressTime < 300 )
		    	    {

		    	       Toast.makeText(getApplicationContext(), getString(R.string.key_opertoofast), Toast.LENGTH_SHORT).show();
		    	       lastBackPressTime = System.currentTimeMillis();

		    	       return true;
		    	    }
			}
		    if(running)
		    {
		    	exitWithCheck();
		   
		    }else {		    	
		    	finish();
		 	   
		    }
		    	return true;

		   }

		   return super.onKeyDown(keyCode, event);
		  }

	/**
	 * busy stops the measure thread's reads and -1 matches no chain step, so repeating tests and
	 * the one-key chain stop while paused.
	 */
	@Override
	protected void onPause() {
		busy=true;	
		pendingState=-1;	
		super.onPause();
	}

	/**
	 * msgEleven clears busy and re-enables the buttons; after a screen-off it is delayed by 1500
	 * ms.
	 */
	@Override
	protected void onResume() {
		int msgDelay=0;
		if(screenOff) msgDelay=1500;
		uiHandler.sendEmptyMessageDelayed(msgEleven,msgDelay);
		super.onResume();
		
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	
}
