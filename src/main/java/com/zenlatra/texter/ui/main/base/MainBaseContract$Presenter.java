package com.zenlatra.texter.ui.main.base;

import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.ui.base.BaseContract;

/**
 * Presenter of a page shown in the main screen.
 */
public interface MainBaseContract$Presenter<V extends MainBaseContract$View> extends BaseContract.Presenter<V> {
    /**
     * May return null when no user data is stored; the views handle it.
     */
    UserData getUserData();
}
