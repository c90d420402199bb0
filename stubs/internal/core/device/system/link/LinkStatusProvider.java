package internal.core.device.system.link;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvivan.support.openapi.LinkStatus;

/**
 * Stand-in for the platform's link status service: it answers from Android's active network.
 */
public final class LinkStatusProvider implements LinkStatus.LinkStatusQuery {

	private final ConnectivityManager connectivity;

	private LinkStatusProvider(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static LinkStatusProvider getInstance(Context context) {
		return new LinkStatusProvider(context);
	}

	private NetworkInfo active() {
		return connectivity == null ? null : connectivity.getActiveNetworkInfo();
	}

	@Override
	public boolean isActive() {
		return active() != null;
	}

	@Override
	public boolean isUp() {
		NetworkInfo info = active();
		return info != null && info.isConnectedOrConnecting();
	}

	@Override
	public boolean isReady() {
		NetworkInfo info = active();
		return info != null && info.isConnected();
	}
}
