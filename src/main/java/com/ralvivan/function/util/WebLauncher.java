/*
 * Opens a fixed web home page in whichever app handles ACTION_VIEW for that URL.
 */
package com.ralvivan.function.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebLauncher {

	public static void openHomePage(Context context) {
		Uri uri = Uri.parse("https://www.baidu.com");
		Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(webIntent);
	}

}
