/*
 * Binds the credits text view of AboutActivity.CreditsFragment: the constructor finds it by id in
 * the source view and stores it in the fragment, and unbind clears it.
 */
package com.jalmerio.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class AboutActivity$CreditsFragment_ViewBinding implements Unbinder {
  private AboutActivity.CreditsFragment target;

  @UiThread
  public AboutActivity$CreditsFragment_ViewBinding(AboutActivity.CreditsFragment target, View source) {
    this.target = target;

    target.mTextViewCredits = Utils.findRequiredViewAsType(source, R.id.textViewCredits, "field 'mTextViewCredits'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity.CreditsFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding is released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewCredits = null;
  }
}
