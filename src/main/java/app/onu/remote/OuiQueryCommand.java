/*
 * Reads the manufacturer OUI from the device-info table and returns the first output line made
 * only of uppercase letters and digits, failing with ParseException otherwise.
 */
package app.onu.remote;

import android.text.TextUtils;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class OuiQueryCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi get DeviceInfo_devParaDynamic ManufacturerOUI";
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_CPE_MANUFACTUREROUI.ordinal();
            onuConfig.message = CommandCode.EG_GET_CPE_MANUFACTUREROUI.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout   = 17000;
            onuConfig.parser    = this;

            list.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) {
        try {
            if(!TextUtils.isEmpty(content)){
                String[] strings = content.split("\r\n");

                for (String line: strings) {
                    // Lines with lowercase letters, spaces or symbols are skipped, and the first
                    // non-empty match is returned.
                    String oui = CmdUtils.matchPattern(line,"^[A-Z0-9]+$");
                    if(!TextUtils.isEmpty(oui)){
                        return (V)oui;
                    }
                }

                throw new ParseException("命令没有返回",0);

            }else throw new ParseException("命令没有返回",0);
        } catch (Throwable e) {
            // Catching Throwable also catches the ParseException thrown above and any runtime
            // error from CmdUtils, and rethrows each one unchanged.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown without wrapping and the
        // compiler does not require parse to declare it.
        throw (T) thrown;
    }

}
