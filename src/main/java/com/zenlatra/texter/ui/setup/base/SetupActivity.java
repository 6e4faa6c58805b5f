/*
 * Shared base for the setup screens: pressing up closes the current screen with finish, so the
 * user lands back on whichever setup step started it.
 */
package com.zenlatra.texter.ui.setup.base;

import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;

/**
 * Base of the setup screens. They have no parent activity in the manifest, so the up button goes
 * back to the previous setup step instead of navigating to a parent.
 */
public abstract class SetupActivity<P extends BaseContract.Presenter> extends BaseActivity<P> {

    @Override
    protected void navigateActivityUp() {
        finish();
    }
}
