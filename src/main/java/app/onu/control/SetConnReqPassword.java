/*
 * Builds an mdm setpv command that writes the connection-request password, registers it with a
 * 17-second timeout, and leaves reply interpretation to ParseUtils.parseSetResult.
 */
package app.onu.control;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;

import java.text.ParseException;

class SetConnReqPassword implements CommandFormatter {

	public final static String LOG_TAG = "k1"; 
	
	@Override
	public String format(Object... objects) {
		// mdm setpv
		// InternetGatewayDevice.
		// ManagementServer.ConnectionRequestPassword ******
		String val = (String) CmdUtils.checkArgs(1, objects)[0x0];
		// The argument is not passed through verbatim: any value containing "itms" becomes exactly
		// "itms", else any containing "rms" becomes "rms"; "itms" is checked first because it also
		// contains "rms". For example "xitmsy" sends "itms" and "abc" sends "abc".
		if(val.contains("itms"))val = "itms";
		else if(val.contains("rms"))val = "rms";
		return String.format(
				"mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", new Object[] { val });	
	}

	@Override
	public void setListener(CommandDispatcher dispatcher) {
		if (dispatcher != null) {
			OnuConfig config = new CommandConfig();
			config.resultCode = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
			config.message = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
			config.errorCode = 196608;
			config.timeout = 17000;
			config.parser = this;
			dispatcher.dispatch(config);
		}
	}

	@Override
	public <V> V parse(String val) throws ParseException {
		return ParseUtils.parseSetResult(val);
	}

}
