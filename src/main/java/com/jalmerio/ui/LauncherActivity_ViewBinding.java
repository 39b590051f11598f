/*
 * Finds the activity's four bound views in its decor view, or in a given root view, and stores
 * them in its fields, failing through findRequiredView when one is absent. unbind sets those
 * fields back to null.
 */
package com.jalmerio.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmerio.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    target.mTextViewAppVersion = Utils.findRequiredViewAsType(source, R.id.textViewAppVersion, "field 'mTextViewAppVersion'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ListView.class);
    target.mEmptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mButtonAddServer = Utils.findRequiredViewAsType(source, R.id.buttonAddServer, "field 'mButtonAddServer'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    // A second unbind throws, because the target reference was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewAppVersion = null;
    target.mList = null;
    target.mEmptyView = null;
    target.mButtonAddServer = null;
  }
}
