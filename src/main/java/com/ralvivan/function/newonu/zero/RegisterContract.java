/*
 * Declares the two halves of ONU registration: the presenter starts registration from LOID and
 * GPON auth data and loads ONU and PON details, and the view shows loading, step results, those
 * details and messages, typed on activity lifecycle events.
 */
package com.ralvivan.function.newonu.zero;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterStates;

import com.trello.rxlifecycle3.android.ActivityEvent;

class RegisterContract {

    interface RegisterView extends OnuView<RegisterPresenter, ActivityEvent> {

        void showRegisterResult(RegisterStates.RegisterStep register);

        void setLoading(boolean loading);

        /**
         * Receives the bundle built by the presenter's loadOnuInfo, whose GPON part stays null
         * outside GPON mode.
         */
        void showOnuDetail(RegisterPresenterImpl.OnuConfigBundle params);

        void showOpticalInfo(RegisterPresenterImpl.OpticalBundle o);

        void showState(AuthResult o);

        void showMessage(String s);

    }

    interface RegisterPresenter extends Startable {

        void startRegister(LoidAuthInfo configInfo, GponAuthInfo authInfo);

        void loadOnuInfo();

        void loadPonStatus();
    }
}
