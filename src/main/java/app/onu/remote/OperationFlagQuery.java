/*
 * Reads the operating-area flag from the device and maps it to an AreaCode. format returns a fixed
 * display command, and setListener registers this object as the reply parser. parse scans the
 * reply line by line for the first OperationFlag= entry. Any failure, including a checked
 * ParseException, leaves parse through rethrow without parse having to declare it.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.AreaCode;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 查询运营地区
 */
@Deprecated
class OperationFlagQuery implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "prolinecmd operationflag display";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.EG_GET_AREA_CODE.ordinal();
            config.message = CommandCode.EG_GET_AREA_CODE.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) {
        try {
            // Null or empty output skips the scan and falls through to the ParseException below.
            if (!TextUtils.isEmpty(result)) {
                /** 转成行*/
                String array[] = result.split("\r\n");
            /*
			 *ONU>prolinecmd operationflag display
             *
             *OperationFlag=Common
			 */
                for (String str : array) {
                    if (!TextUtils.isEmpty(str)) {
                        // Only the first line holding OperationFlag= decides the result, because
                        // every branch returns and later lines are never read.
                        if (str.contains("OperationFlag=")) {
                            str = CmdUtils.extractValue(str, "=");
                            // An empty value maps to Common. The YunNan, HeBei and JiLin names are
                            // matched ignoring case, so yunnan gives YunNan.
                            if (TextUtils.isEmpty(str)) {
                                return (V) AreaCode.Common;
                            } else if (AreaCode.YunNan.toString().equalsIgnoreCase(str)) {
                                return (V) AreaCode.YunNan;
                            } else if (AreaCode.HeBei.toString().equalsIgnoreCase(str)) {
                                return (V) AreaCode.HeBei;
                            } else if (AreaCode.JiLin.toString().equalsIgnoreCase(str)) {
                                return (V) AreaCode.JiLin;
                            } else {
                                // 未知地区按Common处理
                                return (V) AreaCode.Common;
                            }
                        }
                    }
                }
            }
            // Reached when the output is empty or has no OperationFlag= line.
            throw new ParseException("命令没有返回", 0);
        } catch (Throwable error) {
            // Every Throwable, including this method's own ParseException, is passed on unchanged.
            // The throw keyword only tells the compiler that the method cannot complete normally.
            throw rethrow(error);
        }
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
