/*
 * Switches the ONU's xPON mode by sending prolinecmd xponmode set with a lower-cased mode name,
 * then reports the reply through parseResult. Its timeout of 30000 is larger than the 17000 that
 * most commands here use.
 */
package app.onu.remote;

import java.util.Locale;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Switches the ONU to the GPON or EPON partition.
 */
class PonTypeSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // String.valueOf accepts any argument type, so a value whose text is EPON produces
        // "prolinecmd xponmode set epon". Locale.ENGLISH keeps the lower-casing independent of the
        // default locale, for example the Turkish dotless i.
        return String.format("prolinecmd xponmode set %s", String.valueOf(CmdUtils.requireArgs(1, params)[0]).toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_ACTIVE_PARTITION.ordinal();
            onuConfig.message = CommandCode.EG_ACTIVE_PARTITION.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 30000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
