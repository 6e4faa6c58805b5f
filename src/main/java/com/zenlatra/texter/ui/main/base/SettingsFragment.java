package com.zenlatra.texter.ui.main.base;

/**
 * Base of the pages that show and change whether the app acts as test node.
 */
public abstract class SettingsFragment<P extends SettingsContract.Presenter>
    extends MainBaseFragment<P> implements SettingsContract.View {

}
