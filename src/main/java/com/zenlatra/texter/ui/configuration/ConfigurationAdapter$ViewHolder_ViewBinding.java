/*
 * Binds the row's TextView into a ConfigurationAdapter.ViewHolder and can release it again.
 */
package com.zenlatra.texter.ui.configuration;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class ConfigurationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ConfigurationAdapter.ViewHolder target;

  @UiThread
  public ConfigurationAdapter$ViewHolder_ViewBinding(ConfigurationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view_configuration_item, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigurationAdapter.ViewHolder target = this.target;
    // Because target is set to null before the field is cleared, a second call to unbind throws
    // instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
