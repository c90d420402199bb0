/*
 * A loading dialog that can report the back key to a caller's Handler. createLoading builds it
 * with a custom theme and layout, centres it, turns off cancel on outside touch and keeps it in a
 * static field. setLoadingMessage and withMessage then act on and return that stored dialog.
 */
package com.ralvivan.function.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

public class LoadingDialog extends Dialog { 
	/**
	 * Value of msg.what in the empty message sent to the handler when the back key goes down.
	 */
	public final static  int MSG_BACK_PRESSED = 17663;
	/**
	 * Only the two-argument constructor sets this; the themed constructor that createLoading uses
	 * leaves it null.
	 */
	private Context context = null; 
	/**
	 * Holds the dialog most recently built by createLoading, whichever dialog these methods are
	 * called on.
	 */
	private static LoadingDialog instance = null;
	/**
	 * When null, back presses are not reported at all.
	 */
	private Handler handler=null;
	
	public LoadingDialog(Context context, int theme,Handler handler) { 
	    super(context, theme); 
	    this.handler=handler;
	}
	
	public LoadingDialog(Context context,Handler handler) { 
	    super(context); 
	    this.context = context; 
	    this.handler=handler;
	    
	} 
	
	public static LoadingDialog createLoading(Context context,Handler handler){
		LoadingDialog loadingDialog = new LoadingDialog(context,R.style.CustomProgressDialog,handler); 
		// The layout must be set here, because setLoadingMessage finds its message view inside it.
		loadingDialog.setContentView(R.layout.customprogressdialog); 
		loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER; 
		loadingDialog.setCanceledOnTouchOutside(false);
		instance=loadingDialog;

	    return instance;
	}

	
	public LoadingDialog setLoadingMessage(String message) {
		TextView tvMessage = (TextView) instance.findViewById(R.id.id_tv_loadingmsg); 
		// If the layout has no view with that id, the text is left unchanged and no error is
		// raised.
		if(tvMessage!=null){
			tvMessage.setText(message); 
		}
		return instance;
	}
	
	public LoadingDialog withMessage(String message){
		return instance;
		
	}

	
	
	/**
	 * 按键响应 
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  switch(keyCode){ 
	   
	  case KeyEvent.KEYCODE_BACK: 
		  if(handler!=null){
			  handler.sendEmptyMessage(MSG_BACK_PRESSED);
		  }
	   break;  
	   
	  default:  
	   break; 
	  } 
	  // Returning false reports the key as not handled here.
	  return false; 
	} 
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) { 
		
	}
 }
