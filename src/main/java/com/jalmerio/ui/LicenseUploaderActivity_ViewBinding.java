/*
 * Binds the license uploader's views. The constructor looks up each view id in the source view,
 * which is the window's decor view by default, and stores it in the matching activity field;
 * unbind sets those fields back to null.
 */
package com.jalmerio.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class LicenseUploaderActivity_ViewBinding implements Unbinder {
  private LicenseUploaderActivity target;

  public LicenseUploaderActivity_ViewBinding(LicenseUploaderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LicenseUploaderActivity_ViewBinding(LicenseUploaderActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequired methods throw when the id is missing from the layout and name the
    // field description in the message; the AsType variants also cast the view to the given class.
    target.mLayoutLicenseFile = Utils.findRequiredView(source, R.id.layoutLicenseFile, "field 'mLayoutLicenseFile'");
    target.mTextViewLicenseFile = Utils.findRequiredViewAsType(source, R.id.textViewLicenseFile, "field 'mTextViewLicenseFile'", TextView.class);
    target.mTextViewFromEmailLinkWarning = Utils.findRequiredViewAsType(source, R.id.textViewFromEmailLinkWarning, "field 'mTextViewFromEmailLinkWarning'", TextView.class);
    target.mLayoutServerInfo = Utils.findRequiredView(source, R.id.layoutServerInfo, "field 'mLayoutServerInfo'");
    target.mTextViewServerName = Utils.findRequiredViewAsType(source, R.id.textViewServerTitle, "field 'mTextViewServerName'", TextView.class);
    target.mTextViewServerAddress = Utils.findRequiredViewAsType(source, R.id.textViewServerSubtitle, "field 'mTextViewServerAddress'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ListView.class);
  }

  @Override
  public void unbind() {
    LicenseUploaderActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutLicenseFile = null;
    target.mTextViewLicenseFile = null;
    target.mTextViewFromEmailLinkWarning = null;
    target.mLayoutServerInfo = null;
    target.mTextViewServerName = null;
    target.mTextViewServerAddress = null;
    target.mList = null;
  }
}
