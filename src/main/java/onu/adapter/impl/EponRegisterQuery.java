/*
 * Reads the EPON interface status with an mdm getpv command and turns it into an ExtraInfo holding
 * a registration state. setListener registers an OnuConfig for this command type with this object
 * as parser.
 */
package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the EPON registration and authentication state.
 */
class EponRegisterQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_EponInterfaceConfig.Status";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.E_GET_EPON_REG.ordinal();
            config.message = CommandType.E_GET_EPON_REG.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String v = GenericResultParser.parseValue(content);
        ExtraInfo info = new ExtraInfo();
        // Only two states come out. Up, in any letter case, means registered and authenticated;
        // any other value, null included, means unregistered and unauthenticated, so Down and
        // Initializing count alike.
        info.setState("Up".equalsIgnoreCase(v) ? OnuRegistrationStatus.OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED
                : OnuRegistrationStatus.OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED);
        return (V) info;
    }
}
