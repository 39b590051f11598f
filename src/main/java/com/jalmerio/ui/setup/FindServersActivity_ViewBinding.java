/*
 * Finds the four views FindServersActivity needs and assigns them to its public fields. unbind
 * sets those fields back to null and releases the target. Each lookup must find a view of the
 * given id and type.
 */
package com.jalmerio.ui.setup;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class FindServersActivity_ViewBinding implements Unbinder {
  private FindServersActivity target;

  public FindServersActivity_ViewBinding(FindServersActivity target) {
    // Without an explicit root, it searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public FindServersActivity_ViewBinding(FindServersActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing.
    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ListView.class);
    target.mEmptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mButtonCancel = Utils.findRequiredViewAsType(source, R.id.buttonCancel, "field 'mButtonCancel'", Button.class);
    target.mButtonManualSetup = Utils.findRequiredViewAsType(source, R.id.buttonSave, "field 'mButtonManualSetup'", Button.class);
  }

  @Override
  public void unbind() {
    FindServersActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mEmptyView = null;
    target.mButtonCancel = null;
    target.mButtonManualSetup = null;
  }
}
