package com.zenlatra.texter.ui.main.start;

import com.zenlatra.texter.ui.main.base.SettingsContract;

public interface StartContract$View extends SettingsContract.View {
    /**
     * Redraws the whole screen from current user data, so callers must invoke it on the main
     * thread.
     */
    void update();
}
