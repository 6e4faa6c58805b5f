/*
 * Contract of the news page: the presenter hands out the push notifications, and the view fetches
 * them again each time update is called, since no method passes them in.
 */
package com.zenlatra.texter.ui.main.news;

import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.ui.main.base.MainBaseContract;

import java.util.ArrayList;

public interface NewsContract {

    interface Presenter extends MainBaseContract.Presenter<View> {
        /**
         * Returns whatever AccountController gives, which the view treats as possibly null.
         */
        ArrayList<PushNotification> getPushNotifications();
    }

    interface View extends MainBaseContract.View {
        /**
         * Re-reads notifications from the presenter and redraws the list.
         */
        void update();
    }
}
