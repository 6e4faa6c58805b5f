package com.zenlatra.texter.ui.main.base;

import com.zenlatra.texter.ui.base.BaseFragment;

/**
 * Base of the pages that MainActivity shows; MainActivity calls updateUserData and updateActivity
 * on the page on screen.
 */
public abstract class MainBaseFragment<P extends MainBaseContract.Presenter>
    extends BaseFragment<P> implements MainBaseContract.View {

}
