/*
 * Launcher screen that routes by registration state. onCreate starts the account loading, and the
 * answer arrives later through updateActivity. That method picks the next screen and finishes the
 * splash, so the splash is not left in the back stack.
 */
package com.zenlatra.texter.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;
import com.zenlatra.texter.ui.main.MainActivity;
import com.zenlatra.texter.ui.setup.intro.IntroActivity;

/**
 * Launcher screen. It starts loading the userdata and, once it is read, opens the main screen for
 * a registered user or the intro of the setup for a new one.
 */
public class SplashActivity extends BaseActivity<BaseContract.Presenter> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Refresh is asked for, so the userdata is read (and READING_USERDATA reported) even when
        // it is already cached.
        AccountController.getInstance().startLoadingTasks(this, true);
    }

    /**
     * Receives every task update. All types except READING_USERDATA are ignored, and the status is
     * not checked, so the splash stays on screen until the userdata read is reported.
     */
    @Override
    public void updateActivity(TaskType taskType, TaskStatus taskStatus, Object result) {
        // AccountController reports the read with true when a complete registration was found.
        if (taskType == TaskType.READING_USERDATA) {
            Intent intent;
            // Boolean.TRUE.equals treats a null or non-Boolean result as not registered, so a read
            // that yields nothing leads to the intro.
            if (Boolean.TRUE.equals(result)) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, IntroActivity.class);
                // Marks the first run; the intro opened from Help gets no extra and only returns.
                intent.putExtra("Extra_StartSetup", true);
            }
            startActivity(intent);
            // Finishing after startActivity removes the splash from the back stack, so Back from
            // the next screen does not show it again.
            finish();
        }
    }
}
