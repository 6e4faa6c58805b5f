/*
 * ButterKnife binding invoked by ButterKnife.bind in AvailabilityActivity. It assigns the two time
 * fields and the day-switch list from the inflated layout. findRequiredViewAsType throws if an id
 * is missing or has the wrong type, so the layout must contain all nine views.
 */
package com.zenlatra.texter.ui.availability;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.Utils;

import com.zenlatra.texter.R;
import com.zenlatra.texter.ui.base.BaseActivity_ViewBinding;

public class AvailabilityActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept so the base binding and later unbinding work on the same activity.
   */
  private AvailabilityActivity target;

  public AvailabilityActivity_ViewBinding(AvailabilityActivity target, View source) {
    super(target, source);

    this.target = target;

    target.timeTextViewStart = Utils.findRequiredViewAsType(source, R.id.time_text_view_start, "field 'timeTextViewStart'", TimeTextView.class);
    target.timeTextViewEnd = Utils.findRequiredViewAsType(source, R.id.time_text_view_end, "field 'timeTextViewEnd'", TimeTextView.class);
    // The list is built in argument order, Sunday first, matching the index-to-day mapping in the
    // activity.
    target.switchDays = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.switch_sunday, "field 'switchDays'", SwitchCompat.class),
        Utils.findRequiredViewAsType(source, R.id.switch_monday, "field 'switchDays'", SwitchCompat.class),
        Utils.findRequiredViewAsType(source, R.id.switch_tuesday, "field 'switchDays'", SwitchCompat.class),
        Utils.findRequiredViewAsType(source, R.id.switch_wednesday, "field 'switchDays'", SwitchCompat.class),
        Utils.findRequiredViewAsType(source, R.id.switch_thursday, "field 'switchDays'", SwitchCompat.class),
        Utils.findRequiredViewAsType(source, R.id.switch_friday, "field 'switchDays'", SwitchCompat.class),
        Utils.findRequiredViewAsType(source, R.id.switch_saturday, "field 'switchDays'", SwitchCompat.class));
  }
}
