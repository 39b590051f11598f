/*
 * Connects EditUsersActivity's name and password fields, rating spinner and no-media warning
 * layout to their views, and nulls them on unbind.
 */
package com.jalmerio.ui.users;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class EditUsersActivity_ViewBinding implements Unbinder {
  private EditUsersActivity target;

  /**
   * Uses the window's decor view as the search root, so all four ids are looked up across the
   * whole activity window.
   */
  public EditUsersActivity_ViewBinding(EditUsersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException naming the field if the id is missing or the view has
   * the wrong class.
   */
  public EditUsersActivity_ViewBinding(EditUsersActivity target, View source) {
    this.target = target;

    target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field 'mEditTextName'", EditText.class);
    target.mEditTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'mEditTextPassword'", EditText.class);
    target.mSpinnerRating = Utils.findRequiredViewAsType(source, R.id.spinnerRating, "field 'mSpinnerRating'", Spinner.class);
    target.mLayoutNoMediaWarning = Utils.findRequiredView(source, R.id.layoutNoMediaWarning, "field 'mLayoutNoMediaWarning'");
  }

  @Override
  public void unbind() {
    EditUsersActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextName = null;
    target.mEditTextPassword = null;
    target.mSpinnerRating = null;
    target.mLayoutNoMediaWarning = null;
  }
}
