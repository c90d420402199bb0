package app.analysis.serial;

public interface CommandListener {

    /**
     * 功能识别返回
     * arg1－返回的设备种类（0xDC、0xDE、0xEE，否则为-1）
     * arg2－为-1
     */
    int CMD_FUNCTION_RESULT = 171;

    /**
     * 返回控制灯结果
     * arg1－返回的类型 1~8，否则为-1
     * arg2－返回具体标识
     */
    int CMD_CONTROL_LIGHT_RESULT = 172;

    /**
     * what is one of the codes above, and arg1 and arg2 follow their descriptions.
     */
    void onEvent(int what, int arg1, int arg2, Object obj);

}
