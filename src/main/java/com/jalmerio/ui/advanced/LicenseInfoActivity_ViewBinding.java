/*
 * Looks up the license screen's views inside a root view, stores them in the activity's fields,
 * and clears those fields again on unbind. The one-argument constructor uses the window's decor
 * view as the root, so it must run after the activity's content view is set. Each lookup is a
 * required one and fails if its id is not found. Unbind may run only once, because a second call
 * finds the target already cleared and throws.
 */
package com.jalmerio.ui.advanced;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmerio.R;

public class LicenseInfoActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private LicenseInfoActivity target;

    public LicenseInfoActivity_ViewBinding(LicenseInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LicenseInfoActivity_ViewBinding(LicenseInfoActivity target, View source) {
        this.target = target;

        target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'mTextViewTitle'", TextView.class);
        target.mTextViewLicenseType = Utils.findRequiredViewAsType(source, R.id.textViewLicenseType, "field 'mTextViewLicenseType'", TextView.class);
        // Bound as a plain View without a type check, unlike the TextView and button fields.
        target.mLayoutLicenseInfo = Utils.findRequiredView(source, R.id.layoutLicenseInfo, "field 'mLayoutLicenseInfo'");
        target.mTextViewLicenseExpiresIn = Utils.findRequiredViewAsType(source, R.id.textViewLicenseExpiresIn, "field 'mTextViewLicenseExpiresIn'", TextView.class);
        target.mTextViewLicenseName = Utils.findRequiredViewAsType(source, R.id.textViewLicenseName, "field 'mTextViewLicenseName'", TextView.class);
        target.mTextViewLicenseEmail = Utils.findRequiredViewAsType(source, R.id.textViewLicenseEmail, "field 'mTextViewLicenseEmail'", TextView.class);
        target.mButtonUploadLicense = Utils.findRequiredViewAsType(source, R.id.buttonUploadLicense, "field 'mButtonUploadLicense'", FloatingActionButton.class);
        target.mLayoutProInfo = Utils.findRequiredView(source, R.id.layoutProInfo, "field 'mLayoutProInfo'");
    }

    @Override
    public void unbind() {
        LicenseInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated unbind is caught by the check above.
        this.target = null;

        target.mTextViewTitle = null;
        target.mTextViewLicenseType = null;
        target.mLayoutLicenseInfo = null;
        target.mTextViewLicenseExpiresIn = null;
        target.mTextViewLicenseName = null;
        target.mTextViewLicenseEmail = null;
        target.mButtonUploadLicense = null;
        target.mLayoutProInfo = null;
    }
}
