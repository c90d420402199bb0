/*
 * Posts a status-bar notification with a fixed ID whose tap or detail button starts XdslService
 * carrying a command extra and the report bundle. When that service passes the intent back through
 * handleIntent, the notifier shows an error dialog built from the same bundle. The three extra
 * keys are built from the package name in the constructor: buildNotification writes them, and
 * handleIntent and showErrorDialog read them. The dialog runs on a thread with its own Looper; its
 * Handler starts on message 1 and ends on message 2.
 */
package com.ralvivan.function.xDSL.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RemoteViews;

import app.modem.XdslReport;

import com.ralvivan.watermelon.R;

class XdslNotifier {

	
	Context context;
	/**
	 * A fixed ID, so each showNotification replaces the previous notification rather than
	 * stacking, and cancelNotification removes whichever one is current.
	 */
	int NOTIFICATION_ID=445566;
	private final String commandKeyExtra;
	private final String commandValueExtra;
	private final String infoExtra;
	
	
	/**
	 * Keys are prefixed with the package name; for a package p the command key is
	 * "p.Key4CmdInStartServiceIntent", and the command value is also package-prefixed so
	 * handleIntent can compare it with equals.
	 */
	public XdslNotifier(Context context) {
		super();
		this.context = context;
		final String appPkg=context.getPackageName();
		this.commandKeyExtra = appPkg+".Key4CmdInStartServiceIntent";
		this.commandValueExtra = appPkg+".Value4CmdInStartServiceIntent";
		this.infoExtra = appPkg+".Key4InfoInStartServiceIntent";
	}

	private void cancelNotification() {
		NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		
	}
	
	
	private Notification  buildNotification(String warning, XdslReport detail)
	{
		
		Notification notification=new Notification();
		
		notification.icon=R.drawable.xdsl_notification_alert;
		
		notification.tickerText=warning;
		
		
		RemoteViews notificationView=new RemoteViews(context.getPackageName(),R.layout.xdslnotification_message_layout);
		
		// The report and the warning text are flattened into a Bundle so they can travel as an
		// extra and be rebuilt by new XdslReport(info) in showErrorDialog.
		final Bundle info=detail.toBundle(warning);
		final Intent startServiceIntent=new Intent(context,XdslService.class).putExtra(XdslNotifier.this.commandKeyExtra,XdslNotifier.this.commandValueExtra).putExtra(XdslNotifier.this.infoExtra,info).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		
		
		// Request code 0 with FLAG_UPDATE_CURRENT means a later notification reuses this
		// PendingIntent and overwrites its extras, so the service receives the latest report.
		final PendingIntent pendingIntent=PendingIntent.getService(context, 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The detail button and the notification body both fire the same PendingIntent.
		notificationView.setOnClickPendingIntent(R.id.idXdslNotification_btnDetail,pendingIntent);
		
		notification.contentIntent=pendingIntent;
		notification.contentView=notificationView;
		
		return notification;
	}
	
	private void showErrorDialog(Intent intent)
	{
		final Bundle info=intent.getBundleExtra(infoExtra);
		if(info==null)
		{
			return;
		}
				// The new thread prepares its own Looper so the Handler below, made with the
				// no-argument constructor, binds to it; Looper.loop() then blocks this thread
				// until message 2 quits it.
				new Thread(){
				public void run(){
					Looper.prepare();

					final Handler mHandler = new Handler() {
			// 处理收到的 message
							AlertDialog dialog =null;
							public void handleMessage(Message msg) {
								StringBuilder details=new StringBuilder();
								switch (msg.what) {
								case 1:

									// 处理显示消息
									XdslReport detail=new XdslReport(info);
									
									// Null contracts are skipped; the text gathered here is shown
									// only after the key sequence in the listener below, while the
									// dialog starts with a generic message.
									for(XdslReport.Contract contract:detail.getContracts())
									{
										if(contract!=null)
											{
											details.append(contract.toString());
											}
									}
									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
									dialogBuilder.setTitle(context.getString(R.string.idError));
									dialogBuilder
													.setMessage(R.string.idXdslTestAbortedByException_PleaseTryAgainLater)
													.setPositiveButton(
															R.string.idOk,
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																	dialog.dismiss();
																	// The delay lets the dismissal settle, so message 2
																	// finds the dialog no longer showing and quits the
																	// Looper, ending the thread.
																	sendEmptyMessageDelayed(2,300);
																}
															});
									dialog=dialogBuilder.create();
									dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dlg) {
											sendEmptyMessageDelayed(2,300);
										}
									});
									dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										// Holds the digits typed since the dialog was built;
										// KEYCODE_1..KEYCODE_9 become "1".."9" by subtracting 7,
										// KEYCODE_0 itself (7) fails the strict test, and pressing
										// 7 first empties the buffer once it is longer than 10
										// characters.
										String inputCmd="";
										public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
											if(event.getAction()==event.ACTION_DOWN)
											{
												if(keyCode==KeyEvent.KEYCODE_7){inputCmd=(inputCmd==null||inputCmd.length()>10)?"":inputCmd;}
												if((KeyEvent.KEYCODE_0)< (keyCode) && keyCode <=(KeyEvent.KEYCODE_9)  )
												{
													String input=String.valueOf(keyCode-7);
													inputCmd+=input;
													// typing 736837 reveals the detailed report
													if(inputCmd.contains("736837"))
													{
														
														dialog.setMessage(details.toString());
													}
												}
											}
											// Returning false leaves normal key handling in place,
											// including back-to-cancel, which then triggers the
											// cancel listener.
											return false;
										}
									});
									// From Android O the system-alert window type is not available
									// to apps, so the overlay type is chosen there to let a dialog
									// with a non-activity context appear.
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
							        {
							            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
							        }
							        else
							        {
							            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							        }
									dialog.show();
									break;
								case 2:
									// A dialog that is still showing is dismissed; otherwise the
									// Looper quits, loop() returns and the thread ends. Exceptions
									// here are printed and ignored.
									try{if(dialog.isShowing())
										{dialog.dismiss();
										 try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										}
										else
										{
												Looper.myLooper().quit();
										}
									}catch(Exception e){e.printStackTrace();}
									break;
									
									
								default:
									break;
								}
							}
						};


						mHandler.sendEmptyMessage(1);
					Looper.loop();
				}}.start();
	}
	
	public void showNotification(String warning, XdslReport detail)
	{
		final NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification=buildNotification(warning,detail);
		manager.notify(NOTIFICATION_ID, notification);
	}
	
	
	/**
	 * Starts the error dialog and returns true only when the command key holds this notifier's
	 * command value; a null intent or any other command returns false so the caller can handle it.
	 */
	public boolean handleIntent(Intent intent)
	{
		if(intent==null){return false;}
		String commandKey=intent.getStringExtra(XdslNotifier.this.commandKeyExtra);
		
		if(XdslNotifier.this.commandValueExtra.equals( (commandKey) ))
		{
			showErrorDialog(intent);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	
	
	
}
