/*
 * Holds one set of calibration settings: two auto-calculate flags that
 * DmmSetParamDialog.saveParams sets to 0 or 1, and three float parameters; toString prints them
 * under the label AutoCaculateParamBean.
 */
package com.ralvivan.function.dmm;

public class CalParams {
    public int isAutoCaculateByLc;
    public int isAutoCaculateByCp;
    public float lcParam;
    public float cpParam;
    public float cpParamATBT;

    @Override
    public String toString() {
        return "AutoCaculateParamBean{" +
                "isAutoCaculateByLc=" + isAutoCaculateByLc +
                ", isAutoCaculateByCp=" + isAutoCaculateByCp +
                ", lcParam=" + lcParam +
                ", cpParam=" + cpParam +
                ", cpParamATBT=" + cpParamATBT +
                '}';
    }
}
