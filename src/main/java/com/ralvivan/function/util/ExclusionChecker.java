/*
 * Checks whether a requested measurement function conflicts with functions already active on the
 * device, and reports the result to a caller-supplied Handler. checkExclusion asks an
 * ActiveFunctionSource for the active conflicting set. An empty set sends MSG_PASS at once;
 * otherwise each conflicting type found gets its own non-cancelable dialog. For Xdsl, Pon,
 * Lookfor, CableTester and Telephone, confirming broadcasts a close request, shows a spinner and
 * polls the source once a second on a worker thread. When the function goes away, the whole check
 * is posted back to the main looper and rerun, so MSG_PASS arrives only once nothing conflicts;
 * refusals, plain notices and timeouts send MSG_BLOCKED.
 */
package com.ralvivan.function.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.watermelon.R;

import app.device.DeviceInfo;
import app.device.DeviceInfo.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExclusionChecker {
	
	/**
	 * Supplies the set of active functions that conflict with the request. checkExclusion calls it
	 * once at the start, and the polling worker threads call it again once per second, so it runs
	 * off the caller's thread too.
	 */
	public static interface ActiveFunctionSource {
		Set<DeviceType> getActiveFunctions();
		
		/**
		 * Wraps one fixed requested type and asks the DeviceInfo singleton for its conflicting
		 * functions on every call rather than holding a set, so each poll makes a new query.
		 */
		final class SingleFunctionSource implements ActiveFunctionSource {
			private final DeviceType type;
			
			public SingleFunctionSource(DeviceType type) {
				if (type == DeviceType.Xdsl) {
					throw new IllegalArgumentException();
				}
				this.type = type;
			}

			@Override
			public Set<DeviceType> getActiveFunctions() {
				return DeviceInfo.getInstance().getConflictingFunctions(type);
			}
			
		}
	}
	
	/**
	 * Used to build every dialog, toast and broadcast here, and also read for resource strings
	 * from the polling worker threads.
	 */
	Context context;

	/**
	 * Distinct what-codes sent as empty messages to handler: PASS only when the source reports an
	 * empty set, BLOCKED when the user declines or acknowledges a notice, or when a close attempt
	 * times out.
	 */
	public static final int MSG_PASS = 0x11500;
	public static final int MSG_BLOCKED = 0x11501;
	/**
	 * Receives the outcome messages, both from dialog button callbacks on the UI thread and
	 * directly from the polling worker threads.
	 */
	Handler handler;
	/**
	 * Used by the Xdsl branch, which replaces it before its polling thread dismisses it. The other
	 * branches keep their own dialog.
	 */
	ProgressDialog progressDialog;
	String logTag = "CheckExclusionUtil";

	/**
	 * Intent actions broadcast to ask another component to shut its function down; the cable and
	 * line-tracer branches broadcast their own literal actions instead.
	 */
	public static final String CLOSE_XDSL_ACTION = "BROADCAST_ACTION_CLOSE_XDSL";
	public static final String CLOSE_PON_ACTION = "BROADCAST_ACTION_CLOSE_PON";
	public static final String CLOSE_DMM_ACTION = "BROADCAST_ACTION_CLOSE_DMM";
	public static final String CLOSE_CABLE_ACTION = "BROADCAST_ACTION_CLOSE_CABLE";
	public static final String CLOSE_TELEPHONE_ACTION = "BROADCAST_ACTION_CLOSE_TELEPONE";
	public static final String CLOSE_TRANCE_ACTION = "BROADCAST_ACTION_CLOSE_TRANCE";
	public ExclusionChecker(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Shared across calls and set while the Xdsl service is bound: 1 when its page list contains
	 * "ActivityModem", else 0; it picks which message the Xdsl spinner shows.
	 */
	public int modemDetected = 0;

	/**
	 * 检测自己的功能列表和各个据指定功能是否互斥（互锁）.
	 * 
	 * 
	 * @param deviceType
	 *            要进行互斥检测的功能.
	 */
	public void checkExclusion(final DeviceType deviceType, ActiveFunctionSource source) {
		// The source is read once here, and every branch below tests this same snapshot; fresh
		// reads happen only inside the polling threads.
		final Set<DeviceType> activeThunderingFunctions =
				source.getActiveFunctions();
		if (!activeThunderingFunctions.isEmpty()) {

			// Xdsl is handled first and returns early, so no other dialog appears in the same call
			// even if other types are active. After Xdsl closes, the rerun shows whatever
			// conflicts remain.
			if (activeThunderingFunctions.contains(DeviceType.Xdsl)) {
				// The dialog is only built once the XDSL service is bound, so the whole Xdsl
				// outcome arrives asynchronously after m.start(). Only onServiceBound does any
				// work; the other callbacks are left empty.
				XdslManager m = new XdslManager(context, "ActivityXDSL") {

					@Override
					public void onCondition(List<Bundle> condition) {
					}

					protected void onServiceUnbound() {
					}

					protected void onServiceDisconnected() {
					}

					@Override
					public void onPvc(List<Bundle> pvc) {
					}

					@Override
					protected void onServiceBound(ComponentName name,
							IBinder service) {

						// On RemoteException the freshly created empty Bundle is kept in place of
						// the service info.
						ArrayList<String> resumePages = new ArrayList<String>();
						Bundle bundle = new Bundle();
						try {
							bundle = getInfo();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// "UiKey" is read with an unchecked cast to a list of page-name strings.
						resumePages = (ArrayList<String>) bundle
								.get("UiKey");
						// Reset before scanning because the field keeps its value between calls.
						// For example, a list ["ActivityXDSL", "ActivityModem"] sets it to 1, and
						// a later list without "ActivityModem" sets it back to 0.
						modemDetected = 0;
						for (int i = 0; i < resumePages.size(); i++) {
							if (resumePages.get(i).equals("ActivityModem")) {
								modemDetected = 1;
							}
						}

						// Asks the user to close XDSL; both buttons end the service connection
						// through stop().
						AlertDialog.Builder diaglog = new AlertDialog.Builder(
								context);
						diaglog.setTitle(R.string.idPrompt);
						diaglog.setMessage(R.string.exclusion_please_close_xdsl);
						diaglog.setPositiveButton(R.string.idOk,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											// The start command is sent and then the stop command
											// through the bound service before the manager is
											// stopped; a RemoteException from either is only
											// printed.
											sendString("Action_Senter_Broadcast_Xdsl_Cmd_Start");
											sendString("Action_Senter_Broadcast_Xdsl_Cmd_Stop");
										} catch (RemoteException e) {
											e.printStackTrace();
										}
										stop();

										// The broadcast is sent after stop(), so the component
										// receiving CLOSE_XDSL_ACTION is also told to close.
										Intent intent = new Intent(
												CLOSE_XDSL_ACTION);
										context.sendBroadcast(intent);
										
										// With modemDetected 0 the spinner shows the XDSL shut-off
										// text; with 1 it shows the modem close prompt.
										String message = modemDetected == 0 ? 
												context.getString(R.string.xdsl_shutoffNow) : 
													context.getString(R.string.modem_closeprompt);
										progressDialog = new ProgressDialog(
												context);
										if (progressDialog != null) {
											progressDialog
													.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条对象的风格
											progressDialog
													.setTitle(context
															.getString(R.string.idPrompt)); // 设置进度条对象的标题内容
											progressDialog.setMessage(message);// 设置进度条对象的提示信息
											progressDialog
													.setIndeterminate(true); // 设置进度条是否显示进度
											progressDialog.setCancelable(false);
											progressDialog
													.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}

										// Polls up to 15 times, about 15 seconds, which is three
										// times the five-poll limit the other close paths use.
										new Thread() {
											@Override
											public void run() {

												try {

													int timeCount = 0;
													// The first check happens only after the first
													// one-second sleep. timeCount goes 1..15, and the
													// loop exits after the fifteenth check still finds
													// Xdsl.
													do {
														Thread.sleep(1000);
														timeCount++;
														if (!source
																.getActiveFunctions()
																.contains(
																		DeviceType.Xdsl)) {
															progressDialog
																	.dismiss();
															// The rerun is posted to the main looper because
															// checkExclusion builds dialogs. Being a full
															// recheck, it can end in MSG_PASS or in the next
															// conflicting type's dialog.
															new Handler(Looper.getMainLooper()).post(() -> ExclusionChecker.this
																	.checkExclusion(
																			deviceType,
																			source));
															return;
														}
													} while (timeCount != 15);

													// Timeout path: the spinner is closed, a
													// manual-close toast is posted to the main thread,
													// and the handler is told the request is blocked.
													progressDialog.dismiss();
													new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
															context,
															context.getString(R.string.xdsl_close_fault_please_manul_close),
															Toast.LENGTH_LONG)
															.show());
													handler.sendEmptyMessage(MSG_BLOCKED);

												} catch (Exception e) {
													// Any exception in the loop, including an
													// interrupted sleep, is printed and ends the thread
													// without sending a message to the handler.
													e.printStackTrace();
												}

											}
										}.start();

										dialog.dismiss();

									}
								});
						// Declining stops the XDSL manager without broadcasting a close request
						// and reports MSG_BLOCKED.
						diaglog.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										stop();
										handler.sendEmptyMessage(MSG_BLOCKED);
									}

								});
						// Back and outside touches are disabled, so the outcome is only reported
						// through one of the two buttons.
						AlertDialog builder = diaglog.create();
						builder.setCanceledOnTouchOutside(false);
						builder.setCancelable(false);
						builder.show();

					}

				};
				// Starting the manager begins the service binding that eventually calls
				// onServiceBound; the method returns here without sending any message itself.
				m.start();
				return;
			}

			// Barcode only gets a notice: OK sends MSG_BLOCKED and nothing is asked to close.
			if (activeThunderingFunctions.contains(DeviceType.Barcode)) {
				AlertDialog.Builder diaglog = new AlertDialog.Builder(context);
				diaglog.setTitle(R.string.idPrompt);
				diaglog.setMessage(context
						.getString(R.string.exclusion_please_close_barcode));
				diaglog.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}
						});
				AlertDialog builder = diaglog.create();
				builder.setCanceledOnTouchOutside(false);
				builder.setCancelable(false);
				builder.show();
			}

			// When the requested type is Pon itself, only a fixed-text toast is shown and no
			// message reaches the handler; for any other request the user is offered to close PON.
			if (activeThunderingFunctions.contains(DeviceType.Pon)) {
				if (deviceType == DeviceType.Pon) {

					String temp ="外部有第三方软件开启了光功功能，请手动将其关闭再使用本功能";
					// The duration argument 1 equals Toast.LENGTH_LONG.
					Toast.makeText(context,temp,1)
							.show();
				} else {
					
				AlertDialog.Builder diaglog = new AlertDialog.Builder(context);
				diaglog.setTitle(R.string.idPrompt);
				diaglog.setMessage(R.string.exclusion_please_close_pon);
				diaglog.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent intent = new Intent(CLOSE_PON_ACTION);
								context.sendBroadcast(intent);

								// A final local spinner is captured by the polling thread, so this
								// branch leaves the progressDialog field untouched.
								final ProgressDialog progressDialog = new ProgressDialog(context);
								if (progressDialog != null) {
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条对象的风格
									progressDialog
											.setTitle(context
													.getString(R.string.idPrompt)); // 设置进度条对象的标题内容
									progressDialog
											.setMessage(context
													.getString(R.string.dmm_PonIsbeingClosed));// 设置进度条对象的提示信息
									progressDialog.setIndeterminate(true); // 设置进度条是否显示进度
									progressDialog.setCancelable(false);
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}

								new Thread() {
									@Override
									public void run() {

										try {

											// Five one-second polls: the loop gives PON about 5
											// seconds to disappear before reporting a close
											// failure.
											int timeCount = 0;
											do {
												Thread.sleep(1000);
												timeCount++;
												if (!source
														.getActiveFunctions()
														.contains(DeviceType.Pon)) {
													progressDialog.dismiss();
													// A successful close reruns the full check on the
													// main looper, the same as the Xdsl path.
													new Handler(Looper.getMainLooper()).post(() -> ExclusionChecker.this
															.checkExclusion(
																	deviceType,
																	source));
													return;
												}
											} while (timeCount != 5);

											progressDialog.dismiss();

											new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
													context,
													context.getString(R.string.pon_closeFailure),
													Toast.LENGTH_LONG).show());
											handler.sendEmptyMessage(MSG_BLOCKED);

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();

								dialog.dismiss();

							}
						});
				diaglog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}

						});
				AlertDialog builder = diaglog.create();
				builder.setCanceledOnTouchOutside(false);
				builder.setCancelable(false);
				builder.show();}
			}

			// The line-tracer branch closes through the literal "ACTION_FINISH_LOOKFOR" broadcast
			// and polls for DeviceType.Lookfor with the same five-second limit.
			if (activeThunderingFunctions.contains(DeviceType.Lookfor)) {

				AlertDialog.Builder diaglog = new AlertDialog.Builder(context);
				diaglog.setTitle(R.string.idPrompt);
				diaglog.setMessage(R.string.exclusion_please_close_trance);
				diaglog.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// 关闭寻线仪
								Intent intent = new Intent(
										"ACTION_FINISH_LOOKFOR");
								context.sendBroadcast(intent);

								final ProgressDialog progressDialog = new ProgressDialog(context);
								if (progressDialog != null) {
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条对象的风格
									progressDialog
											.setTitle(context
													.getString(R.string.idPrompt)); // 设置进度条对象的标题内容
									progressDialog
											.setMessage(context
													.getString(R.string.dmm_LookforIsbeingClosed));// 设置进度条对象的提示信息
									progressDialog.setIndeterminate(true); // 设置进度条是否显示进度
									progressDialog.setCancelable(false);
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}

								new Thread() {
									@Override
									public void run() {

										try {

											int timeCount = 0;
											// Same one-second, five-poll loop as PON: the first
											// check comes after one second, and the loop gives up
											// after the fifth.
											do {
												Thread.sleep(1000);
												timeCount++;
												if (!source
														.getActiveFunctions()
														.contains(
																DeviceType.Lookfor)) {
													progressDialog.dismiss();
													new Handler(Looper.getMainLooper()).post(() -> ExclusionChecker.this
															.checkExclusion(
																	deviceType,
																	source));
													return;
												}
											} while (timeCount != 5);

											progressDialog.dismiss();

											new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
													context,
													context.getString(R.string.lookfor_closefailure),
													Toast.LENGTH_LONG).show());
											handler.sendEmptyMessage(MSG_BLOCKED);

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();

								dialog.dismiss();

							}
						});
				diaglog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}

						});
				AlertDialog builder = diaglog.create();
				builder.setCanceledOnTouchOutside(false);
				builder.setCancelable(false);
				builder.show();

			}

			// Dmm is never closed from here. A request for Dmm itself gets a fixed-text toast with
			// no handler message; any other request gets a notice where both buttons send
			// MSG_BLOCKED.
			if (activeThunderingFunctions.contains(DeviceType.Dmm)) {
				if (deviceType == DeviceType.Dmm) {
					
					String temp = "外部有第三方软件开启了DMM功能，请手动将其关闭再使用本功能";
					Toast.makeText(context,temp ,Toast.LENGTH_LONG)
							.show();
				} else {
								
				AlertDialog.Builder diaglog = new AlertDialog.Builder(context);
				diaglog.setTitle(R.string.idPrompt);
				diaglog.setMessage(R.string.exclusion_please_close_dmm);
				diaglog.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}
						});
				diaglog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}

						});
				AlertDialog builder = diaglog.create();
				builder.setCanceledOnTouchOutside(false);
				builder.setCancelable(false);
				builder.show();
			}
			}

			// The cable branch broadcasts the literal action "closecable" rather than
			// CLOSE_CABLE_ACTION, then polls for CableTester.
			if (activeThunderingFunctions.contains(DeviceType.CableTester)) {
				AlertDialog.Builder diaglog = new AlertDialog.Builder(context);
				diaglog.setTitle(R.string.idPrompt);
				diaglog.setMessage(R.string.exclusion_please_close_cable);
				diaglog.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent intent = new Intent("closecable");
								context.sendBroadcast(intent);

								final ProgressDialog progressDialog = new ProgressDialog(context);
								if (progressDialog != null) {
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条对象的风格
									progressDialog
											.setTitle(context
													.getString(R.string.idPrompt)); // 设置进度条对象的标题内容
									progressDialog
											.setMessage(context
													.getString(R.string.cable_shutoffNow));// 设置进度条对象的提示信息
									progressDialog.setIndeterminate(true); // 设置进度条是否显示进度
									progressDialog.setCancelable(false);
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}

								new Thread() {
									@Override
									public void run() {

										try {

											int timeCount = 0;
											do {

												Thread.sleep(1000);
												timeCount++;

												if (!source
														.getActiveFunctions()
														.contains(
																DeviceType.CableTester)) {
													progressDialog.dismiss();

													new Handler(Looper.getMainLooper()).post(() -> ExclusionChecker.this
															.checkExclusion(
																	deviceType,
																	source));

													return;
												}
											} while (timeCount != 5);

											progressDialog.dismiss();
											// The failure text is resolved on the worker thread
											// into a local so the posted lambda only needs to show
											// it.
											String message = context
													.getString(R.string.cable_close_fault_please_manul_close);
											new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
													message,
													Toast.LENGTH_LONG).show());
											handler.sendEmptyMessage(MSG_BLOCKED);

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();

								dialog.dismiss();
							}
						});
				diaglog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}

						});

				AlertDialog builder = diaglog.create();
				builder.setCanceledOnTouchOutside(false);
				builder.setCancelable(false);
				builder.show();
			}

			// The telephone branch broadcasts CLOSE_TELEPHONE_ACTION and polls for
			// DeviceType.Telephone with the five-poll limit.
			if (activeThunderingFunctions.contains(DeviceType.Telephone)) {

				AlertDialog.Builder diaglog = new AlertDialog.Builder(context);
				diaglog.setTitle(R.string.idPrompt);
				diaglog.setMessage(R.string.exclusion_please_close_phone);
				diaglog.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent intent = new Intent(CLOSE_TELEPHONE_ACTION);
								context.sendBroadcast(intent);

								final ProgressDialog progressDialog = new ProgressDialog(context);
								if (progressDialog != null) {
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条对象的风格
									progressDialog
											.setTitle(context
													.getString(R.string.idPrompt)); // 设置进度条对象的标题内容
									progressDialog
											.setMessage(context
													.getString(R.string.phone_phoneIsbeingClosed));// 设置进度条对象的提示信息
									progressDialog.setIndeterminate(true); // 设置进度条是否显示进度
									progressDialog.setCancelable(false);
									progressDialog
											.setCanceledOnTouchOutside(false);
									progressDialog.show();
								}

								new Thread() {
									@Override
									public void run() {

										try {

											int timeCount = 0;
											do {
												Thread.sleep(1000);
												timeCount++;

												if (!source
														.getActiveFunctions()
														.contains(
																DeviceType.Telephone)) {
													progressDialog.dismiss();

													new Handler(Looper.getMainLooper()).post(() -> ExclusionChecker.this
															.checkExclusion(
																	deviceType,
																	source));
													return;
												}
											} while (timeCount != 5);

											progressDialog.dismiss();

											// Here MSG_BLOCKED is sent before the toast, and the
											// toast is created on this worker thread after
											// Looper.prepare instead of being posted to the main
											// looper.
											handler.sendEmptyMessage(MSG_BLOCKED);
											Looper.prepare();
											Toast.makeText(
													context,
													R.string.phone_close_fault_please_manul_close,
													Toast.LENGTH_LONG).show();

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();

								dialog.dismiss();
							}

						});
				diaglog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								handler.sendEmptyMessage(MSG_BLOCKED);
							}

						});
				AlertDialog builder = diaglog.create();
				builder.setCanceledOnTouchOutside(false);
				builder.setCancelable(false);
				builder.show();
			}

			// Onu follows the Dmm rule: a request for Onu itself gets only a toast, and otherwise
			// both buttons of the notice send MSG_BLOCKED.
			if (activeThunderingFunctions.contains(DeviceType.Onu)) {
				if (deviceType == DeviceType.Onu) {
					
					String temp = "外部有第三方软件开启了Onu功能，请手动将其关闭再使用本功能";
					Toast.makeText(context,temp ,Toast.LENGTH_LONG)
							.show();
				}
				else{
					
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.idPrompt);
				builder.setMessage(R.string.keyExclusionCloseOnu);
				builder.setPositiveButton(R.string.idOk,
						(dialog, which) -> {
							dialog.dismiss();
							handler.sendEmptyMessage(MSG_BLOCKED);
						});
				builder.setNegativeButton(R.string.cancel,
						(dialog, which) -> {
							dialog.dismiss();
							handler.sendEmptyMessage(MSG_BLOCKED);
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			}}

			// Tdr only gets an acknowledgement dialog with a single OK button that reports
			// MSG_BLOCKED.
			if (activeThunderingFunctions.contains(DeviceType.Tdr)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.idPrompt);
				builder.setMessage(R.string.keyExclusionCloseTdr);
				builder.setPositiveButton(R.string.idOk,
						(dialog, which) -> {
							dialog.dismiss();
							handler.sendEmptyMessage(MSG_BLOCKED);
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			}

			// This notice uses a fixed literal message instead of a string resource; OK reports
			// MSG_BLOCKED.
			if (activeThunderingFunctions.contains(DeviceType.Barcode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.idPrompt);
				builder.setMessage("功能互斥，请先关闭条码功能");
				builder.setPositiveButton(R.string.idOk,
						(dialog, which) -> {
							dialog.dismiss();
							handler.sendEmptyMessage(MSG_BLOCKED);
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			
			// DuplexPon gets an OK-only notice with a fixed literal message and no close attempt.
			if (activeThunderingFunctions.contains(DeviceType.DuplexPon)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.idPrompt);
				builder.setMessage("功能互斥，请先关闭Pon光功率计功能");
				builder.setPositiveButton(R.string.idOk,
						(dialog, which) -> {
							dialog.dismiss();
							handler.sendEmptyMessage(MSG_BLOCKED);
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			
		} else {
			// The pass result is sent synchronously within this call, whereas every blocked result
			// is sent later from a dialog button or a polling thread.
			handler.sendEmptyMessage(MSG_PASS);
		}
	}
}
