/*
 * Binding for SetupActivity that only passes the target and its root view on to
 * BaseActivity_ViewBinding; each setup screen's binding chains to it through super.
 */
package com.zenlatra.texter.ui.setup.base;

import android.view.View;

import androidx.annotation.UiThread;

import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

/**
 * SetupActivity binds nothing of its own; the optional up button is bound by
 * BaseActivity_ViewBinding.
 */
public class SetupActivity_ViewBinding extends BaseActivity_ViewBinding {

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target, View source) {
    super(target, source);
  }
}
