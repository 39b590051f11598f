/*
 * Fills a user row holder's title, rating text and warning icon from a row view, and clears them
 * again on unbind.
 */
package com.jalmerio.ui.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class UsersArrayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UsersArrayAdapter.ViewHolder target;

  public UsersArrayAdapter$ViewHolder_ViewBinding(UsersArrayAdapter.ViewHolder target, View source) {
    this.target = target;

    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewMaxAllowedMPAARating = Utils.findRequiredViewAsType(source, R.id.textViewMaxAllowedMPAARating, "field 'textViewMaxAllowedMPAARating'", TextView.class);
    // The holder field for the no-media warning is bound to the view with id imageViewWarning.
    target.imageViewWarningNoMedia = Utils.findRequiredViewAsType(source, R.id.imageViewWarning, "field 'imageViewWarningNoMedia'", ImageView.class);
  }

  @Override
  public void unbind() {
    UsersArrayAdapter.ViewHolder target = this.target;
    // The null check plus clearing the target allows only one unbind per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewMaxAllowedMPAARating = null;
    target.imageViewWarningNoMedia = null;
  }
}
