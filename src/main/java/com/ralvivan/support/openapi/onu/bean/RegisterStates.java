/*
 * Groups the values used to track a registration. RegisterPhase names the coarse steps,
 * RegisterResult the detailed outcomes, and RegisterStep ties one result to the phase a subclass
 * reports.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class RegisterStates {

    /**
     * Declared in step order from START to SUCCESS; inserting a phase in the middle shifts every
     * later ordinal().
     */
    public enum RegisterPhase{
        START,REGISTER_OLT, DOWN_MANAGER_CHANNEL, REGISTER_ACS, DOWN_BUSINESS, SUCCESS
    }

    /**
     * Outcomes cover the OLT stage, the management channel, the ACS stage and business delivery.
     * Constants without a comment, such as the NOAUTH, NOACCOUNT, NOUSER and NOMATCH ones, are
     * defined only by their names here.
     */
    public static enum RegisterResult{
        REGISTER_OLT,REGISTER_OLT_OK, REGISTER_OLT_FAIL,
        // ## EPON LOID not exist
        REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST,
        // ## EPON LOID password error
        REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR,
        // ## EPON LOID already be used
        REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT,
        // ## EPON LOID already register complete
        REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE,
        // ## 登录OLT 一次等待超时
        REGISTER_OLT_TIMEOUT,
        // ## 成功登录OLT, 正在下发管理通道
        REGISTER_CHANNELING,
        // ## 下发管理通道成功
        REGISTER_CHANNEL_OK,
        // ## 下发管理通道失败
        REGISTER_CHANNEL_FAIL,
        // ## 登录OLT成功，正在连接ACS
        REGISTER_OLT_OK_CONNECT_ITMS,
        REGISTER_NOAUTH_NORESULT,
        REGISTER_NOACCOUNT_NOLIMITED,
        REGISTER_NOACCOUNT_LIMITED,
        REGISTER_NOUSER_NOLIMITED,
        REGISTER_NOUSER_LIMITED,
        REGISTER_NOMATCH_NOLIMITED,
        REGISTER_NOMATCH_LIMITED,
        // ## TR069服务(等待)超时
        REGISTER_TIMEOUT,
        // ## ACS未下发请求
        REGISTER_REMOTEQUEST_NOTRECEIVE,
        // ## ACS中断通道
        REGISTER_REMOTEQUEST_INTERRUPTED,
        REGISTER_DOWN_INIT,
        // ## 下发业务失败
        REGISTER_DOWN_BUSINESS_FAIL,
        // ## 业务下发(等待)超时
        REGISTER_DOWN_BUSINESS_TIMEOUT,
        // ## 暂时无业务
        REGISTER_DOWN_BUSINESS_NO,
        // ## ACS下发业务超时
        REGISTER_DOWN_TIMEOUT,
        REGISTER_OK_DOWN_BUSINESS,
        // ## 注册成功
        REGISTER_OK,
        // ## 已经注册
        REGISTER_REGISTED,
        //## 起始状态
        REGISTER_POK;
    }

    /**
     * Subclasses supply getPhase. The constructor's argument replaces the REGISTER_POK
     * initializer, so a step built with null holds null, and the public state field can be
     * reassigned later.
     */
    public static abstract class RegisterStep{

        public abstract RegisterPhase getPhase();
        /**
         * 注册状态
         */
        public RegisterResult state = RegisterResult.REGISTER_POK;

        /**
         * @param state 自定义状态
         */
        public RegisterStep(RegisterResult state) {
            this.state = state;
        }
    }
}
