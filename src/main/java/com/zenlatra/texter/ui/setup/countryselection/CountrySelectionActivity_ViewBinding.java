/*
 * Connects CountrySelectionActivity's list to its field and its tap handler, and undoes both in
 * unbind. The constructor keeps the list view in view7f0a02cb so that unbind can drop the item
 * listener later. target is held only until unbind, and clearing it also lets a second unbind be
 * detected.
 */
package com.zenlatra.texter.ui.setup.countryselection;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.setup.base.SetupActivity_ViewBinding;

/**
 * Binds the country list and routes item taps to onCountryClick with the tapped position.
 */
public class CountrySelectionActivity_ViewBinding extends SetupActivity_ViewBinding {
  private CountrySelectionActivity target;

  private View view7f0a02cb;

  @UiThread
  public CountrySelectionActivity_ViewBinding(final CountrySelectionActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout lacks list_view_countries, and castView throws if that view is not a
    // ListView, so a wrong layout fails at bind time instead of on first use.
    view = Utils.findRequiredView(source, R.id.list_view_countries, "field 'listViewCountries' and method 'onCountryClick'");
    target.listViewCountries = Utils.castView(view, R.id.list_view_countries, "field 'listViewCountries'", ListView.class);
    view7f0a02cb = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the row view and the row id are ignored.
        target.onCountryClick(p2);
      }
    });
  }

  @Override
  public void unbind() {
    CountrySelectionActivity target = this.target;
    // target doubles as the bound flag: the first unbind nulls it, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewCountries = null;

    ((AdapterView<?>) view7f0a02cb).setOnItemClickListener(null);
    view7f0a02cb = null;

    super.unbind();
  }
}
