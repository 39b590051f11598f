/*
 * Binds the six views of AboutActivity.DetailsFragment from its inflated layout: the constructor
 * looks each one up by id in the source view and writes it into the fragment's public field, and
 * unbind nulls each of those fields so the fragment holds no views after release. Calls must come
 * in order: construct once, then unbind once, because the target reference is cleared on the first
 * unbind.
 */
package com.jalmerio.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class AboutActivity$DetailsFragment_ViewBinding implements Unbinder {
  private AboutActivity.DetailsFragment target;

  @UiThread
  public AboutActivity$DetailsFragment_ViewBinding(AboutActivity.DetailsFragment target, View source) {
    this.target = target;

    target.mTextViewDonateVersion = Utils.findRequiredViewAsType(source, R.id.textViewDonateVersion, "field 'mTextViewDonateVersion'", TextView.class);
    target.mTextViewSupportedServerVersions = Utils.findRequiredViewAsType(source, R.id.textViewSupportedServerVersions, "field 'mTextViewSupportedServerVersions'", TextView.class);
    // These four layouts are only given click listeners, so they are bound as plain View without a
    // type check.
    target.mLayoutServiio = Utils.findRequiredView(source, R.id.layoutServiio, "field 'mLayoutServiio'");
    target.mLayoutWebsite = Utils.findRequiredView(source, R.id.layoutWebsite, "field 'mLayoutWebsite'");
    target.mLayoutEmail = Utils.findRequiredView(source, R.id.layoutEmail, "field 'mLayoutEmail'");
    target.mLayoutTranslateApp = Utils.findRequiredView(source, R.id.layoutTranslateApp, "field 'mLayoutTranslateApp'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity.DetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewDonateVersion = null;
    target.mTextViewSupportedServerVersions = null;
    target.mLayoutServiio = null;
    target.mLayoutWebsite = null;
    target.mLayoutEmail = null;
    target.mLayoutTranslateApp = null;
  }
}
