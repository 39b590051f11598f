/*
 * Binds the five views of a device row to the matching holder fields as soon as it is constructed,
 * and clears them again in unbind. Butterknife's findRequiredViewAsType throws if a view id is
 * absent from the row or has a different type, so layout and holder must match. The held target is
 * set to null on the first unbind.
 */
package com.jalmerio.ui.devices;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class DevicesArrayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicesArrayAdapter.ViewHolder target;

  public DevicesArrayAdapter$ViewHolder_ViewBinding(DevicesArrayAdapter.ViewHolder target, View source) {
    this.target = target;

    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewIp = Utils.findRequiredViewAsType(source, R.id.textViewIp, "field 'textViewIp'", TextView.class);
    target.textViewProfile = Utils.findRequiredViewAsType(source, R.id.textViewProfile, "field 'textViewProfile'", TextView.class);
    target.imageViewStatus = Utils.findRequiredViewAsType(source, R.id.imageViewStatus, "field 'imageViewStatus'", ImageView.class);
    target.textViewAccessName = Utils.findRequiredViewAsType(source, R.id.textViewAccessName, "field 'textViewAccessName'", TextView.class);
  }

  @Override
  public void unbind() {
    DevicesArrayAdapter.ViewHolder target = this.target;
    // A second unbind fails here, because the target reference was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewIp = null;
    target.textViewProfile = null;
    target.imageViewStatus = null;
    target.textViewAccessName = null;
  }
}
