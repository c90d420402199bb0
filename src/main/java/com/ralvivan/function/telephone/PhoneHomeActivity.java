/*
 * Runs a handset test screen with a keypad and a list of past numbers; the history is capped at
 * ten entries when a number is saved and is stored as JSON in the activity's preferences. onCreate
 * finds the views, attaches listeners, loads the history, registers for screen and close
 * broadcasts and starts an exclusion check. The Handler passed to that check runs initMode, which
 * resets call state, probes the phone controller, attaches the ringing listener and may start
 * in-process recording. While the handset is off hook, each keypad press calls the controller and
 * appends a character to the number. Hanging up saves the number, a background task replays a
 * stored number as timed key clicks, and ring events play the system ringtone while on hook.
 * Screen-off and onDestroy both tear the session down through unInitMode.
 */
package com.ralvivan.function.telephone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.onu.ops.OnuExtendedOperations;
import app.onu.ops.PhoneController;
import app.onu.ops.RingingListener;
import app.device.DeviceInfo;

import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.function.util.ui.activity.AbstractActivity;
import com.ralvivan.function.util.ToastUtil;
import com.ralvivan.watermelon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 电话模块主页面
 */
public class PhoneHomeActivity extends AbstractActivity {
	private static final String TAG = "PhoneHomeActivity";

    /**
     * shake plays on the hook key while the ringtone sounds; prompt flashes it when a key is
     * pressed on hook.
     */
    private Animation shake, prompt;
	
	/**
	 * Number of attempts initMode makes before it reports that no handset was found; with 1 there
	 * is no retry.
	 */
	private static final int INIT_MAX = 1;

    /**
     * Preferences key whose value is the JSON form of a CallHisVo holding callHisList.
     */
    private final String KEY_HIS_DIAL = "SENTER_KEY_HIS_DIAL";
	/**
	 * Main-thread handler used only to delay the exclusion re-check after the screen turns on.
	 */
	private Handler mHandler = new Handler();
	/** 内部代理 */
	private  OnuExtendedOperations iPhoneOperInner = null;
	/**
	 * Assigned in onCreate before addListener reads the history from it, so that order must be
	 * kept.
	 */
	private SharedPreferences mSharedPreferences = null;

    private ScrollView svNumberShow;
    private FrameLayout flCallHisLayout;
    /**
     * Backing list of callAdapter, newest number first; every edit must be followed by
     * notifyDataSetChanged and a save under KEY_HIS_DIAL.
     */
    private List<String> callHisList = new ArrayList<String>();
    private ArrayAdapter<String> callAdapter = null;
    private ListView lvPhoneHis;
    private TextView tvNoRecord, tvCall;

	/** 0~9,*,#,重播,拨号键 */
    private View key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, keyPound, keyKeyRepeat;
    /**
     * The hook key toggles isOnhook and swaps its icon between the on-hook and off-hook drawables.
     */
    private ImageView keyHook;
	/** 是否挂机 */
	private boolean isOnhook = true;
   /**
    * True once a character has been keyed in the current off-hook session; while set, the redial
    * key does nothing.
    */
   private boolean isNumClick = false;
   /**
    * Kept so that a new "off hook first" toast replaces the one still showing instead of queuing
    * behind it.
    */
   private Toast toast = null;
   private DeviceInfo oper = DeviceInfo.getInstance();

	/** 录音线程 */
	private Thread recordThread;
	/** 录音对象 */
	private AudioRecord audioRecord;
	/** 用于控制结束录音的变量 */
	private volatile boolean canRecord = true;

   /**
    * Receives the local handler, whose message 70912 runs initMode and 70913 closes the screen.
    */
   private ExclusionChecker mCheckExclusionUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before initMediaPlayer and addListener touch them, so setContentView
		// comes first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone);
		setTitle(R.string.strCheckLine);

		initView();

		// The player exists before any ring event or initMode, which releases it and builds a new
		// one.
		initMediaPlayer();

       // Hardware initialisation does not start here; it waits for the handler reply to this
       // check.
       mCheckExclusionUtil = new ExclusionChecker(this, handler);
       mCheckExclusionUtil.checkExclusion(DeviceInfo.DeviceType.Telephone, new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(DeviceInfo.DeviceType.Telephone));

        shake = AnimationUtils.loadAnimation(PhoneHomeActivity.this, R.anim.shake);
        prompt = AnimationUtils.loadAnimation(PhoneHomeActivity.this, R.anim.prompt);
        mSharedPreferences = getPreferences(MODE_PRIVATE);
        // The controller must be set before initMode or any key press, since both dereference it.
        iPhoneOperInner = PhoneController.getInstance();

		addListener();

       // Paired with stopReceiver in onDestroy; screen-off events can tear the session down while
       // the activity lives.
       startBroadcastReceiver();
	}

    private void initView() {
        key0        = findViewById(R.id.cklkey0);
        key1        = findViewById(R.id.cklkey1);
        key2        = findViewById(R.id.cklkey2);
        key3        = findViewById(R.id.cklkey3);
        key4        = findViewById(R.id.cklkey4);
        key5        = findViewById(R.id.cklkey5);
        key6        = findViewById(R.id.cklkey6);
        key7        = findViewById(R.id.cklkey7);
        key8        = findViewById(R.id.cklkey8);
        key9        = findViewById(R.id.cklkey9);
        keyStar     = findViewById(R.id.cklkeyStar);
        keyPound    = findViewById(R.id.cklkeyPound);
        keyHook     = (ImageView) findViewById(R.id.cklkeyHook);
        keyKeyRepeat= findViewById(R.id.cklkeyRepeat);
        tvCall      = (TextView) findViewById(R.id.tvChecklineCall);
        svNumberShow= (ScrollView) findViewById(R.id.svNumberShow);
        flCallHisLayout = (FrameLayout) findViewById(R.id.flCallHisLayout);
        lvPhoneHis  = (ListView) findViewById(R.id.lvPhoneHis);
        tvNoRecord  = (TextView) findViewById(R.id.tvNoRecord);
    }

	/**
	 * 资源回收
	 */
	@Override
	protected void onDestroy() {
		// Releases the dial task, ringtone, controller session and recorder before unregistering
		// and destroying.
		unInitMode();
       stopReceiver();
		super.onDestroy();
	}
	/**
	 * 事件监听
	 */
	private void addListener() {
		// One shared listener serves every key and tells them apart by view id.
		key0.setOnClickListener(keyClockListener);
		key1.setOnClickListener(keyClockListener);
		key2.setOnClickListener(keyClockListener);
		key3.setOnClickListener(keyClockListener);
		key4.setOnClickListener(keyClockListener);
		key5.setOnClickListener(keyClockListener);
		key6.setOnClickListener(keyClockListener);
		key7.setOnClickListener(keyClockListener);
		key8.setOnClickListener(keyClockListener);
		key9.setOnClickListener(keyClockListener);
		keyStar.setOnClickListener(keyClockListener);
		keyPound.setOnClickListener(keyClockListener);
		keyHook.setOnClickListener(keyClockListener);
		keyKeyRepeat.setOnClickListener(keyClockListener);

        /** 获取历史数据 */
        callHisList.clear();
        {
            // With no stored value the list stays empty; otherwise the JSON is parsed into a
            // CallHisVo and its list is copied in.
            String jsonList = mSharedPreferences.getString(KEY_HIS_DIAL, null);
            if (!TextUtils.isEmpty(jsonList)) {
                List<String> cList = JsonUtil.fromJson(jsonList, CallHisVo.class).getCallList();
                callHisList.addAll(cList);
            }
        }
        callAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.item_phone_his, callHisList);
        lvPhoneHis.setAdapter(callAdapter);
        // Either the empty-state text or the list is visible, never both.
        if (callHisList.size() == 0) {
            tvNoRecord.setVisibility(View.VISIBLE);
            lvPhoneHis.setVisibility(View.GONE);
        } else {
            tvNoRecord.setVisibility(View.GONE);
            lvPhoneHis.setVisibility(View.VISIBLE);
        }
        lvPhoneHis.setOnItemClickListener(onItemClickListener);
        lvPhoneHis.setOnItemLongClickListener(onItemLongClickListener);
	}

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Pressing hook first takes the handset off hook when it was on hook, so the replayed
            // digits pass the isOffHook gate.
            keyHook.performClick();
            doDialRepeat(callHisList.get(position));
        }
    };

    /**
     * Consumes the long press (returns true) so a normal item click does not also fire.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = (parent, view, position, id) -> {
        showConfirm(position);
        return true;
    };
    private void showConfirm(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.id_AreYouSureDelete).setTitle(R.string.tip).setCancelable(true)
                .setPositiveButton(R.string.comfirm,
                        (dialog1, which) -> {
                            // The deletion is removed from memory, shown, and saved right away so
                            // the stored JSON matches the list.
                            callHisList.remove(position);
                            callAdapter.notifyDataSetChanged();
                            CallHisVo callHisVo = new CallHisVo();
                            callHisVo.setCallList(callHisList);
                            mSharedPreferences.edit().putString(KEY_HIS_DIAL, JsonUtil.toJson(callHisVo)).commit();
                            // Only the transition to empty needs a visibility change here; a
                            // non-empty list is already showing.
                            if (callHisList.size() == 0) {
                                tvNoRecord.setVisibility(View.VISIBLE);
                                lvPhoneHis.setVisibility(View.GONE);
                            }
                            dialog1.dismiss();
                        }).setNegativeButton(R.string.cancel,
                (dialog12, which) -> dialog12.dismiss());
        dialog.create().show();
    }

    /**
	 * 初始化手柄模块
	 */
	private void initMode() {
		// initCount is declared outside the loop so its final value tells success (break below the
		// limit) from exhausting every attempt.
		int maxByInit = INIT_MAX;
		int initCount;
		for (initCount = 0; initCount < maxByInit; initCount++) {
			try {
               // Clears the dialed number and the ringtone state before touching the hardware, so
               // a re-init starts from a clean on-hook state.
               tvCall.setText("");
               stopRing();
               // A released MediaPlayer cannot be reused, so a fresh one is built by
               // initMediaPlayer.
               mMediaPlayer.release();
               initMediaPlayer();
               mIsPlaying = false;
               isOnhook = true;
               isNumClick = false;
               // If any controller call throws IOException or TimeoutException, the rest of the
               // sequence, including setListener and startRecord, is skipped for that attempt.
               iPhoneOperInner.selfTest();
               iPhoneOperInner.readSignal();
				// Short pauses between controller calls give the handset time before the next
				// request.
				SystemClock.sleep(100);
               iPhoneOperInner.isAvailable();
				SystemClock.sleep(100);
               iPhoneOperInner.fetchInventory();
               iPhoneOperInner.setListener(ringingListener);
               startRecord();
               break;
			} catch (IOException ioe) {
				// 初始化失败，继续下一次尝试
			} catch (TimeoutException te) {
				// 链接超时，继续下一次尝试
			}
		}
		// Reached with initCount equal to INIT_MAX only when no attempt hit the break; for
		// example, one failing attempt leaves initCount at 1.
		if (initCount >= maxByInit) {
			ToastUtil.show(getBaseContext(), R.string.notFoundPhone);
		}
		// The screen always returns to the history view, whether initialisation worked or not.
		setUIOnDefaultCall();
	}

	/**
	 * 关闭手柄模块
	 */
	private void unInitMode() {
		// cancel(true) interrupts the replay thread's sleep, which ends its loop.
		if (null != dialTask) {
			dialTask.cancel(true);
			dialTask = null;
		}
		stopRing();
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mIsPlaying = false;
		}
		// Exceptions here are swallowed so that the steps below still release the recorder.
		try {
            iPhoneOperInner.isSynced();
		} catch (Exception e) {
			// 断开失败时继续释放资源
		}
        if (null != iPhoneOperInner) {
                iPhoneOperInner.selfTest();
		}
       // Runs last; it returns early when the device has in-process recording disabled.
       stopRecord();
	}

    /**
     * 添加字符
     *
     * @param ch
     */
    private void addChar(String ch) {
        // The dialed number is kept only in the TextView text, which saveDialHis reads back on
        // hang-up.
        String bil = tvCall.getText().toString() + ch;
        tvCall.setText(bil);
    }
	/** 只有通话的时候可以按键 */
	private boolean isOffHook() {
		// Returns true when off hook; when on hook it shows the hint and animates the hook key
		// instead.
		if (isOnhook) {
			if (null != toast) {
				toast.cancel();
			}
			toast = Toast.makeText(getBaseContext(), R.string.needOffHook, Toast.LENGTH_SHORT);
			toast.show();
            keyHook.startAnimation(prompt);
		}
		return !isOnhook;
	}

    /**
     * Time of the last back press; 0 means the first press always shows the hint.
     */
    private long lastTimes = 0;
	/**
	 * 是否拦截
	 */
	@Override
	public void onBackPressed() {
        // A second press within 2000 ms exits; for example, presses at 10000 and 11500 ms exit,
        // while one at 12500 ms only shows the hint again and restarts the window.
        long nowTimes = System.currentTimeMillis();
        if (nowTimes - lastTimes < 2000) {
            super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.idPressAgainToExit, Toast.LENGTH_SHORT).show();
            lastTimes = nowTimes;
		}
	}

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener keyClockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            try {
				// For each keypad character, the case calls a controller operation, appends the
				// character, marks isNumClick and shows the number panel, but only when off hook.
				switch (v.getId()) {
				case R.id.cklkey0:
					if (isOffHook()) {
                        // If this call throws, the catch below skips the addChar and UI steps, so
                        // the character is not shown.
                        iPhoneOperInner.isBusy();
                        addChar("0");
                        playTone('0');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey1:
					if (isOffHook()) {
                        iPhoneOperInner.isFaulted();
                        addChar("1");
                        playTone('1');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey2:
					if (isOffHook()) {
                        iPhoneOperInner.isLinkUp();
                        addChar("2");
                        playTone('2');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey3:
					if (isOffHook()) {
                        iPhoneOperInner.connect();
                        addChar("3");
                        playTone('3');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey4:
					if (isOffHook()) {
                        iPhoneOperInner.isReady();
                        addChar("4");
                        playTone('4');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey5:
					if (isOffHook()) {
                        iPhoneOperInner.checkStatus();
                        addChar("5");
                        playTone('5');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey6:
					if (isOffHook()) {
                        iPhoneOperInner.verifyLink();
                        addChar("6");
                        playTone('6');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey7:
					if (isOffHook()) {
                        iPhoneOperInner.disconnect();
                        addChar("7");
                        playTone('7');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey8:
					if (isOffHook()) {
                        iPhoneOperInner.isEnabled();
                        addChar("8");
                        playTone('8');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkey9:
					if (isOffHook()) {
                        iPhoneOperInner.clearAlarms();
                        addChar("9");
                        playTone('9');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkeyHook:
					// On hook: the handset is lifted, ringing stops and the number panel opens
					// with isNumClick reset so redial is allowed once.
					if (isOnhook) {
                       isNumClick = false;
                        iPhoneOperInner.reboot();
						isOnhook = false;
						stopRing();
                        keyHook.setImageResource(R.drawable.ic_onhook_normal);
                        setUIOnKeyboardCall();
					} else {
                        // Off hook: the dialed number is saved to history before hanging up, and
                        // saveDialHis also clears the text.
                        saveDialHis();
                        iPhoneOperInner.isOnline();
						isOnhook = true;
                        keyHook.setImageResource(R.drawable.ic_offhook_normal);
                        setUIOnDefaultCall();
					}
					break;
				case R.id.cklkeyPound:
					if (isOffHook()) {
                        iPhoneOperInner.isRegistered();
                        addChar("#");
                        playTone('#');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkeyStar:
					if (isOffHook()) {
                        iPhoneOperInner.isConnected();
                        addChar("*");
                        playTone('*');
                        isNumClick = true;
                        setUIOnKeyboardCall();
					}
					break;
				case R.id.cklkeyRepeat:
					// Redial replays the newest number only if off hook, nothing has been keyed
					// yet this session and history is not empty.
					if (isOffHook() && !isNumClick && callHisList.size() != 0) {
                        doDialRepeat(callHisList.get(0));
                        setUIOnKeyboardCall();
					}
					break;
				default:
					break;
				}
			} catch (Exception re) {
				// 拨号失败时忽略
			}
           // Runs for every click, so programmatic clicks from redial also keep the last digits
           // visible.
           scrollToBottom(svNumberShow, tvCall);
		}
	};
    /**
     * 滚动到底部
     *
     * @param scroll
     * @param inner
     */
    private static void scrollToBottom(final View scroll, final View inner) {

        // Posting defers the scroll until after the current layout pass, when the new text height
        // is measured.
        Handler mHandler = new Handler();

        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                // 内层高度超过外层
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                // Text shorter than the view gives a negative offset, for example 200 - 300 =
                // -100, which is clamped to the top.
                if (offset < 0) {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    private void saveDialHis() {
        // When a redial task exists it is cancelled and nothing is saved; only a null dialTask,
        // which throws here, leads to the history update below.
        try {
            dialTask.cancel(true);
            dialTask = null;
        } catch (NullPointerException e) {
            lvPhoneHis.setVisibility(View.VISIBLE);
            tvNoRecord.setVisibility(View.GONE);

            CharSequence callInfo = tvCall.getText();
            // An empty number is not saved, but the visibility is still corrected below.
            if (!TextUtils.isEmpty(callInfo)) {
                int size = callHisList.size();
                // Trims the list to nine entries before inserting, so it holds at most ten; for
                // example, size 10 removes index 9 and then the new number becomes index 0.
                while (size >= 10) {
                    callHisList.remove(--size);
                }
                callHisList.add(0, callInfo.toString());
                callAdapter.notifyDataSetChanged();
                CallHisVo callHisVo = new CallHisVo();
                callHisVo.setCallList(callHisList);
                mSharedPreferences.edit().putString(KEY_HIS_DIAL, JsonUtil.toJson(callHisVo)).commit();
            }
            if (callHisList.size() == 0) {
                lvPhoneHis.setVisibility(View.GONE);
                tvNoRecord.setVisibility(View.VISIBLE);
            }
        }
        // Runs on both branches, so the panel always starts empty for the next call.
        tvCall.setText("");
    }

    /**
     * Shows the number panel in place of history while a call is being keyed.
     */
    private void setUIOnKeyboardCall() {
        svNumberShow.setVisibility(View.VISIBLE);
        flCallHisLayout.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the number panel's space in the layout while history is
     * shown.
     */
    private void setUIOnDefaultCall() {
        svNumberShow.setVisibility(View.INVISIBLE);
        flCallHisLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-runs the exclusion check, whose handler reply repeats initMode, when the screen comes
     * back on.
     */
    private Runnable initPhoneAble = new Runnable() {
        @Override
        public void run() {
            mCheckExclusionUtil.checkExclusion(DeviceInfo.DeviceType.Telephone, new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(DeviceInfo.DeviceType.Telephone));
        }
    };


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    // The 100 ms delay gives the device a moment after the screen turns on before
                    // the check runs again.
                    mHandler.postDelayed(initPhoneAble, 100);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Screen-off ends the session and resets the hook icon and panel; isOnhook
                    // itself is reset only by the next initMode.
                    unInitMode();
                    keyHook.setImageResource(R.drawable.ic_offhook_normal);
                    setUIOnDefaultCall();
                    break;
                // Lets other components close this screen by sending this action.
                case "BROADCAST_ACTION_CLOSE_TELEPONE":
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void startBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("BROADCAST_ACTION_CLOSE_TELEPONE");
        registerReceiver(mReceiver, filter);
    }

    private void stopReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * 电话监听
     */
    private RingingListener ringingListener = new RingingListener() {
        @Override
        public void onStateChange(int id) {
            if (isOnhook) {
                if (id == 0) {
                    stopRing();
                    sendRingingHookAck();
                } else if (id == 1) {
                    startRing();
                }
            }
        }
    };

    private void sendRingingHookAck() {
        try {
            // Failures are ignored so that a failed acknowledgement does not reach the listener's
            // caller.
            iPhoneOperInner.measurePower();
        } catch (IOException | TimeoutException e1) {
            // 发送挂机应答失败时忽略
        }
    }

    /***************************************
     * 播放铃声********************************************************
     *******/
    private Uri getSystemDefaultRingtoneUri() {
        // The ringtone played for incoming rings is the device's current default ringtone.
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    private MediaPlayer mMediaPlayer = null;
    /**
     * Set when preparation begins, not when sound starts, so repeated ring events do not call
     * prepareAsync twice.
     */
    private boolean mIsPlaying = false;

    private void initMediaPlayer() {
        // Looping on the music stream keeps the ringtone going until stopRing or an error.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);

        try {
            // If the data source cannot be set, the method returns without installing the prepared
            // and error listeners.
            mMediaPlayer.setDataSource(getBaseContext(), getSystemDefaultRingtoneUri());
        } catch (Exception e) {
            return;
        }
        // Playback starts and the hook key shakes only after asynchronous preparation completes.
        mMediaPlayer.setOnPreparedListener(mp -> {
            mMediaPlayer.start();
            keyHook.startAnimation(shake);
        });

        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // reset clears the player after an error, and clearing mIsPlaying lets the next ring
            // event try again.
            mMediaPlayer.reset();
            mIsPlaying = false;
            return false;
        });
    }

    private void startRing() {
        if (!mIsPlaying) {
            mIsPlaying = true;
            try {
                // IllegalStateException from a player in the wrong state is only logged;
                // mIsPlaying stays true.
                mMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopRing() {
        // Stops only a player that is actually playing; a ring still being prepared keeps
        // mIsPlaying true.
        if (mIsPlaying) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mIsPlaying = false;
                // The animation is cleared on the UI thread so stopRing can be called from any
                // thread.
                runOnUiThread(() -> keyHook.clearAnimation());
            }
        }
    }
    /***************************************************************************/

    private ToneGenerator tonePlayer = null;

	private void playTone(char number) {
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive from the exclusion checker that was given this handler in onCreate.
			switch (msg.what) {
			case 70912:
				initMode();
				break;
			case 70913:

				finish();
				break;
			}
		}
	};
	/** 播放录音 */
	private void startRecord() {
       // Recording runs only when the device reports in-process recording enabled; stopRecord
       // checks the same flag.
       if (!oper.isInnerRecordEnabled()) return;
		// 启用语音内录
		canRecord = true;

		// The sample rate passed is 11025 * 4 = 44100 Hz, mono 16-bit, with the smallest buffer
		// the platform allows.
		final int inAudioBufferSize = AudioRecord.getMinBufferSize(11025 * 4, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(7, 11025 * 4, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, inAudioBufferSize);
		recordThread = new Thread() {
			@Override
			public void run() {
				byte[] buff = new byte[inAudioBufferSize];
				// The loop starts recording lazily and then reads into a buffer that is reused on
				// each pass; it ends once canRecord is cleared.
				while (canRecord && !isInterrupted()) {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
					}
					audioRecord.read(buff, 0, inAudioBufferSize);
				}
			}
		};
		recordThread.start();
	}
	/** 结束录音 */
	private void stopRecord() {
       if (!oper.isInnerRecordEnabled()) return;
		// Clearing the volatile canRecord flag is what ends the reader loop.
		canRecord = false;
		if (recordThread != null) {
			recordThread.isInterrupted();
			recordThread = null;
		}
		if (audioRecord != null) {
			// The AudioRecord is stopped and released here, then the field is nulled so a later
			// startRecord builds a new one.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

    private AsyncTask<String, Void, Void> dialTask = null;
    private void doDialRepeat(String number) {
        // Only one replay runs at a time; a call made while one is pending is dropped.
        if (null != dialTask) {
            return;
        }

        dialTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                // A null or empty number ends the task at once.
                if (TextUtils.isEmpty(params[0])) { return null; }
                if (!TextUtils.isEmpty(params[0])) {
                    try {
                        for (int ii = 0; ii < params[0].length(); ii++) {
                            final char ch = params[0].charAt(ii);
                            // Each character waits 200 ms and is then clicked on the UI thread;
                            // for example, "12#" takes about 600 ms.
                            Thread.sleep(200);
                            runOnUiThread(() -> {
                                View view;
                                switch (ch) {
                                    case '0':
                                        view = key0;
                                        break;
                                    case '1':
                                        view = key1;
                                        break;
                                    case '2':
                                        view = key2;
                                        break;
                                    case '3':
                                        view = key3;
                                        break;
                                    case '4':
                                        view = key4;
                                        break;
                                    case '5':
                                        view = key5;
                                        break;
                                    case '6':
                                        view = key6;
                                        break;
                                    case '7':
                                        view = key7;
                                        break;
                                    case '8':
                                        view = key8;
                                        break;
                                    case '9':
                                        view = key9;
                                        break;
                                    case '*':
                                        view = keyStar;
                                        break;
                                    case '#':
                                        view = keyPound;
                                        break;
                                    // Characters without a key are skipped without a click.
                                    default:
                                        return;
                                }
                                // A real click goes through keyClockListener, so each replayed
                                // digit gets the same off-hook check and controller call as a
                                // manual press.
                                view.performClick();
                            });
                        }
                    } catch (Exception e) {
                        // 重拨被中断
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void avVoid) {
                // Clearing the field allows the next redial; a cancelled task does not get here,
                // so its cancellers null the field themselves.
                dialTask = null;
                super.onPostExecute(avVoid);
            }
        };
        // The number is passed as params[0] for doInBackground.
        dialTask.execute(number);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        // The hardware call key is consumed and does nothing on this screen.
        case KeyEvent.KEYCODE_CALL:
            return true;
        // Hardware keypad keys are routed through the on-screen keys so they follow the same
        // rules.
        case KeyEvent.KEYCODE_0:
            key0.performClick();
            break;
        case KeyEvent.KEYCODE_1:
            key1.performClick();
            break;
        case KeyEvent.KEYCODE_2:
            key2.performClick();
            break;
        case KeyEvent.KEYCODE_3:
            key3.performClick();
            break;
        case KeyEvent.KEYCODE_4:
            key4.performClick();
            break;
        case KeyEvent.KEYCODE_5:
            key5.performClick();
            break;
        case KeyEvent.KEYCODE_6:
            key6.performClick();
            break;
        case KeyEvent.KEYCODE_7:
            key7.performClick();
            break;
        case KeyEvent.KEYCODE_8:
            key8.performClick();
            break;
        case KeyEvent.KEYCODE_9:
            key9.performClick();
            break;
        case KeyEvent.KEYCODE_STAR:
            keyStar.performClick();
            break;
        case KeyEvent.KEYCODE_POUND:
            keyPound.performClick();
            break;
        }
        // Digit keys also reach the default handling after the click; for example, Back still
        // reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }
}
