/*
 * Builds an mdm setpv command that writes the connection-request username, dispatches it with a
 * 17-second timeout, and delegates reply interpretation to ParseUtils.parseSetResult.
 */
package app.onu.control;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;

class SetConnReqUsername implements CommandFormatter {

	public final static String LOG_TAG = "l1"; 
	
	@Override
	public String format(Object... objects) {
		// mdm setpv
		// InternetGatewayDevice.
		// ManagementServer.ConnectionRequestUsername ******
		String val = (String) CmdUtils.checkArgs(1, objects)[0x0];
		// The single argument is inserted unchanged after one space, so "user1" yields "...
		// ConnectionRequestUsername user1", unlike the password command, which rewrites its value.
		return String.format(
				"mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername %s", new Object[] { val });
	}

	@Override
	public void setListener(CommandDispatcher dispatcher) {
		if (dispatcher != null) {
			OnuConfig config = new CommandConfig();
			config.resultCode = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
			config.message = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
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
