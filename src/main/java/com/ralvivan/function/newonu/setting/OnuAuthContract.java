/*
 * Groups the paired interfaces for the ONU settings screens. Each presenter type extends OnuView,
 * bound to its view type and to an rxlifecycle3 event type. Pairs hosted in an activity use
 * ActivityEvent, and pairs hosted in a fragment use FragmentEvent. Each view type extends
 * Startable. AuthState is a plain holder for the auth-related beans, and AuthPresenter reads it
 * and replaces it as a whole through getState and setState.
 */
package com.ralvivan.function.newonu.setting;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.WanServiceType;

import java.util.List;

/**
 * The class is package-private and final, so these contracts can only be implemented and used
 * inside this package.
 */
final class OnuAuthContract {

    interface WlanPresenter extends OnuView<WlanView, FragmentEvent> {

        int getChannel();

        void save();

        WlanInfo getWlanInfo();

        /**
         * Takes WlanPresenter.WlanState by its full name, since this file imports no such
         * type.
         */
        void applyMode(com.ralvivan.function.newonu.setting.WlanPresenter.WlanState state);

    }

    interface WlanView extends Startable {

        void saveWlanConfig();

        void switchWps(boolean checked);

        void switchWlanMode(boolean checked);

        void switchWlan(boolean checked);

    }

    /**
     * WanPresenter carries a single Wan through setWan and getWan, which WanView then submits
     * through addWan or modifyWan.
     */
    interface WanPresenter extends OnuView<WanView, ActivityEvent> {

        void setWan(Wan wan);

        Wan getWan();

    }

    interface WanView extends Startable {

        void addWan(Wan wan);

        void modifyWan(Wan wan);

    }

    interface WanListPresenter extends OnuView<WanListView, FragmentEvent> {

        void showWanList(List<com.ralvivan.support.openapi.onu.bean.Wan> wanList);

        void showResult(WanServiceType wanType);
    }

    interface WanListView extends Startable {

        void removeWan(Wan wan);

        void changeServiceType(WanServiceType wanType);

        void clearWanList();
    }


    /**
     * This presenter is paired with WanQueryView. The queryWan and queryStatus methods of that
     * view take an AreaCodeInfo, the same type as AuthState.onuInfo.
     */
    interface AuthPresenter extends OnuView<WanQueryView, ActivityEvent> {

        AuthState getState();

        void setState(AuthState authState);

    }


    /**
     * A mutable holder with package-private fields and no constructor. Every field stays null
     * until it is assigned, so any reader must handle parts that were never filled.
     */
    static class AuthState {

        Wan wan;
        LoidAuthInfo loid;
        AreaCodeInfo onuInfo;
        GponAuthInfo sn;
        EponAuthInfo mac;
        ItmsAuthInfo lanInfo;
        ItmsConfig onuStatus;
    }


    /**
     * The setters fill the input form from beans, and the getters read the form back. In
     * OnuAuthFragment each getter returns null after showing a dialog when the input fails its
     * check.
     */
    interface AuthInfoPresenter extends OnuView<AuthInfoView, FragmentEvent> {


        void setMacInfo(EponAuthInfo info);

        void setSnInfo(GponAuthInfo info);

        void setLoidInfo(LoidAuthInfo info);

        void setPonMode(PonType mode);


        void setPassword(String password);


        EponAuthInfo getMacInfo();

        GponAuthInfo getSnInfo();

        String getPassword();

        LoidAuthInfo getLoidInfo();


    }


    /**
     * reset takes no argument, while each show method takes the value that one input group has
     * already validated.
     */
    interface AuthInfoView extends Startable {


        void reset();

        void showPassword(String password);

        void showMacInfo(EponAuthInfo info);

        void showSnInfo(GponAuthInfo info);

        void showLoidInfo(LoidAuthInfo info);


    }


    interface WanQueryView extends Startable {

        void refresh();

        ItmsConfig queryStatus(AreaCodeInfo info);

        Wan queryWan(AreaCodeInfo initAreaCodeInfo);

    }


    interface PonPresenter extends OnuView<PonView, FragmentEvent> {

        void applyPon(VoipConfig info);

    }


    interface PonView extends Startable {

        void showPonInfo(VoipConfig info);

        void refreshPon();

    }


}
