/*
 * Converts a registration reply into a RegisterStep. The extracted value must exactly name a
 * RegisterResult constant, which TR069RegisterProgressQuery.step then maps.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.RegisterStates;

import java.text.ParseException;

/**
 * A registration query answers with the name of a RegisterResult, e.g. Result=REGISTER_OLT_OK.
 */
final class RegisterStepParser {
    private RegisterStepParser() {
    }

    static RegisterStates.RegisterStep parse(String content) throws ParseException {
        String value = GenericResultParser.parseValue(content);
        try {
            // valueOf is case-sensitive, so register_olt_ok would not match REGISTER_OLT_OK. A
            // null value throws NullPointerException, which this catch does not handle.
            return TR069RegisterProgressQuery.step(RegisterStates.RegisterResult.valueOf(value));
        } catch (IllegalArgumentException e) {
            throw new ParseException("未知的注册状态:" + value, 0);
        }
    }
}
