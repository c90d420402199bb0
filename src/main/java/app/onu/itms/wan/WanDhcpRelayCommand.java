package app.onu.itms.wan;

import onu.command2.CommandFormatter;
import app.device.onu.control.command.api.Contract;
import onu.command2.OnuConfig;
import app.device.onu.control.command.dispatch.CommandDispatcher;

import java.text.ParseException;
import java.util.Locale;

class WanDhcpRelayCommand implements CommandFormatter {
    @Override
    public String format(Object... datas) {
        String status = (boolean) datas[1] ? "Yes" : "No";
        String wanIndex = (String) datas[0];
        return String.format(Locale.ENGLISH, "tcapi set %s DHCPRealy %s", wanIndex, status)
                + "\r\ntcapi commit\r\ntcapi save";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = Contract.EG_SET_WAN_DHCP_REALY_STATE.ordinal();
            onuConfig.message = Contract.EG_SET_WAN_DHCP_REALY_STATE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        return ReplyParser.parseOk(data);
    }
}
