/*
 * Sends "addr show" and returns the first output line that splits into six colon-separated parts,
 * converted by ParseUtils.parseMac.
 */
package app.onu.control;

import android.text.TextUtils;

import com.ralvivan.support.util.Logger;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;

import java.text.ParseException;

class GetBaseMac implements CommandFormatter {

	private final static String LOG_TAG = "m";

	@Override
	public String format(Object... objects) {
		return "addr show";
	}

	@Override
	public void setListener(CommandDispatcher commandDispatcher) {
		if (commandDispatcher != null) {
			OnuConfig onuConfig = new CommandConfig();
			onuConfig.resultCode = CommandType.EG_GET_BASE_MAC.ordinal();
			onuConfig.message = CommandType.EG_GET_BASE_MAC.toString();
			onuConfig.errorCode = 196608;
			onuConfig.parser = this;
			commandDispatcher.dispatch(onuConfig);
		}
	}

	@Override
	public <V> V parse(String val) throws ParseException {
		if (!TextUtils.isEmpty(val)) {
			String[] values = val.split("\r\n");
			for (String value : values) {
				// Every line, including empty ones, is logged before filtering.
				Logger.debug(LOG_TAG, "wan mac:" + value);
				if (!TextUtils.isEmpty(value)) {
					// Six fields is the shape test for a MAC line; String.split drops trailing
					// empty strings, so "a:b:c:d:e:f:" also counts as six, while "a:b:c" is
					// skipped.
					if (value.split(":").length == 0x6) {
						return (V) ParseUtils.parseMac(value);
					}
				}
			}
			// No matching line ends in ParseException, just like empty output.
			throw new ParseException("命令没有返回", 0x0);
		}
		throw new ParseException("命令没有返回", 0x0);
	}

}
