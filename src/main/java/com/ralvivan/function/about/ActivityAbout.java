/*
 * Builds the about screen: a version block, a system version read from a system property, and
 * contact rows whose content depends on the device region. The version block joins the package
 * version name, build revision numbers and feature letters from BuildInfo, and a type code from
 * DeviceConfig. The layout's own contact texts stay unless the region matches one of the branches
 * in onCreate.
 */
package com.ralvivan.function.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.support.util.SystemProperties2;
import com.ralvivan.watermelon.R;

import io.text.util.config.DeviceConfig;

public class ActivityAbout extends BaseActivity {

    private BuildInfo buildInfo = new BuildInfo();
    /**
     * Returns two lines, "versionName-revisions" and "features-typeCode"; for example version 1.2,
     * revisions "10/20/30", features "AG" and type code "X1" give "1.2-10/20/30\nAG-X1". If the
     * package lookup fails, it returns null.
     */
    private String getVersionInfo() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // A separate DeviceConfig instance, only for the type code; onCreate uses the shared
            // DeviceConfig.instance() for the region.
            DeviceConfig config=new DeviceConfig();
            String featureCode = buildInfo.getFeatureCode();
            String commVersion = config.getTypeCode();
            String svnCode=buildInfo.getSvnVersions();
            version = packInfo.versionName+"-"+svnCode;
            version =version+"\n"+featureCode+"-"+commVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getSystemVersion(){

        // The system version shown is whatever this property holds; nothing is added to it.
        String version = SystemProperties2.get("ro.software.version");
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(R.string.idAbout);
        TextView softV = (TextView) findViewById(R.id.tvSoftVer);
        TextView systemV=(TextView)findViewById(R.id.tvSysVer);

        // Both version fields are filled before the region lookup, so they still appear if that
        // lookup throws.
        systemV.setText(getSystemVersion());
        softV.setText(getVersionInfo());

        TextView corp=(TextView)findViewById(R.id.text_tvCorp);
        TextView mail=(TextView)findViewById(R.id.tvMail);
        TextView web=(TextView)findViewById(R.id.tvWeb);
        TextView tel=(TextView)findViewById(R.id.tvTel);

        View viewCorp=findViewById(R.id.ll_corp);
        View viewMail=findViewById(R.id.ll_mail);
        View viewWeb=findViewById(R.id.ll_web);
        View viewTel=findViewById(R.id.ll_tel);

        // Any exception here is swallowed, which leaves the contact rows exactly as the layout
        // defines them.
        try {
            final DeviceConfig config = DeviceConfig.instance();
            String region = config.getRegion();

            if ("03".equals(region)){
                //法国版
                corp.setText("Distributor S.A.S.");
                mail.setText("contact@distributor.example");
                web.setText("www.distributor.example");
                tel.setText("+33 (0)0 00 00 00 00");
            }
            else if("99".equals(region)||"98".equals(region)){
                corp.setVisibility(View.GONE);
                mail.setVisibility(View.GONE);
                web.setVisibility(View.GONE);
                tel.setVisibility(View.GONE);

                viewCorp.setVisibility(View.GONE);
                viewMail.setVisibility(View.GONE);
                viewWeb.setVisibility(View.GONE);
                viewTel.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }

    }
}
