package com.zenlatra.texter.ui.main.news;

import com.zenlatra.texter.model.datatypes.PushNotification;
import com.zenlatra.texter.ui.main.base.MainBaseContract;

import java.util.ArrayList;

public interface NewsContract$Presenter extends MainBaseContract.Presenter<NewsContract$View> {
    /**
     * Returns whatever AccountController gives, which the view treats as possibly null.
     */
    ArrayList<PushNotification> getPushNotifications();
}
