/*
 * Base for the presenters of the main screen's pages; it answers getUserData from the
 * AccountController singleton with the attached view's context.
 */
package com.zenlatra.texter.ui.main.base;

import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.ui.base.BasePresenter;

/**
 * Gives the pages of the main screen the cached user data; needs an attached view.
 */
public abstract class MainBasePresenter<V extends MainBaseContract.View> extends BasePresenter<V>
    implements MainBaseContract.Presenter<V> {

	/**
	 * All page presenters share this one lookup, so every page reads the same UserData.
	 */
	@Override
	public UserData getUserData() {
		// Reads the stored user data synchronously when none is cached yet.
		return AccountController.getInstance().getUserData(view.getContext());
	}

}
