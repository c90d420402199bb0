/*
 * Builds the identification strings that ActivityAbout shows. One string joins a short letter code
 * for each device feature that DeviceConfig reports as supported. The other joins, with slashes,
 * three revision numbers read from the application's meta-data bundle.
 */
package com.ralvivan.function.about;

import android.os.Bundle;

import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.support.openapi.DeviceFactory;

import io.text.util.config.DeviceConfig;

public class BuildInfo {

    /**
     * The order of these checks fixes the order of the letters, and codes are joined with no
     * separator. For example, supporting A, G1577 and H gives "AG7H", and supporting both G and
     * G1577 gives "GG7". With no feature supported it returns "".
     */
    String  getFeatureCode(){
        DeviceConfig deviceConfig=new DeviceConfig();
        String deviceA="";

        //add each device feature
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.A))
            deviceA+="A";
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.G))
            deviceA+="G";
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.G1577))
            deviceA+="G7";
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.H))
            deviceA+="H";
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.X))
            deviceA+="X";
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.O))
            deviceA+="O";
        if(deviceConfig.supports(DeviceFactory.Device.DeviceFeature.D))
            deviceA+="D";

        if (deviceConfig.supports(DeviceFactory.Device.DeviceFeature.W))
            deviceA+= "W";

        if (deviceConfig.supports(DeviceFactory.Device.DeviceFeature.T))
            deviceA+= "T";

        if (deviceConfig.supports(DeviceFactory.Device.DeviceFeature.Q))
            deviceA+= "Q";

        if (deviceConfig.supports(DeviceFactory.Device.DeviceFeature.S))
            deviceA+= "S";
        if (deviceConfig.supports(DeviceFactory.Device.DeviceFeature.Pon1))
            deviceA+= "Pon1";

        if (deviceConfig.supports(DeviceFactory.Device.DeviceFeature.Pon2))
            deviceA+= "Pon2";

        return  deviceA;

    }

    /**
     * Returns "" when there is no meta-data bundle. Otherwise it returns test/iam/common, for
     * example "12/34/56". A missing key shows as "0", because Bundle.getInt defaults to 0.
     */
    String getSvnVersions() {
        Bundle bundle = SenterApplication.getMetaData();
        String testSvnVer = "", iamSvnVer = "", commonSvnVer = "", svns = "";
        if (bundle != null){
            testSvnVer = String.valueOf(bundle.getInt("TEST_SVN_CODE"));
            iamSvnVer = String.valueOf(bundle.getInt("IAM_SVN_CODE"));
            commonSvnVer = String.valueOf(bundle.getInt("COMMON_SVN_CODE"));
            svns = testSvnVer + "/" + iamSvnVer + "/" + commonSvnVer;
        }

        return svns;
    }
}
