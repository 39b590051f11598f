/*
 * Connects each of the six view fields of LibraryOnlineArrayAdapter.ViewHolder to the view with
 * the matching id inside a row, and nulls them again on unbind.
 */
package com.jalmerio.ui.libraryonline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class LibraryOnlineArrayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LibraryOnlineArrayAdapter.ViewHolder target;

  public LibraryOnlineArrayAdapter$ViewHolder_ViewBinding(LibraryOnlineArrayAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from source or the view is not of the
    // given class. The quoted field name is used in that failure message.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewSubtitle = Utils.findRequiredViewAsType(source, R.id.textViewSubtitle, "field 'textViewSubtitle'", TextView.class);
    target.imageViewRefreshIcon = Utils.findRequiredViewAsType(source, R.id.imageViewRefreshIcon, "field 'imageViewRefreshIcon'", ImageView.class);
    target.imageViewMediaType = Utils.findRequiredViewAsType(source, R.id.imageViewMediaTypeIcon, "field 'imageViewMediaType'", ImageView.class);
    target.imageViewType = Utils.findRequiredViewAsType(source, R.id.imageViewTypeIcon, "field 'imageViewType'", ImageView.class);
    target.textViewAccessGroups = Utils.findRequiredViewAsType(source, R.id.textViewAccessGroups, "field 'textViewAccessGroups'", TextView.class);
  }

  @Override
  public void unbind() {
    LibraryOnlineArrayAdapter.ViewHolder target = this.target;
    // unbind works only once: the first call nulls target, and any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.textViewSubtitle = null;
    target.imageViewRefreshIcon = null;
    target.imageViewMediaType = null;
    target.imageViewType = null;
    target.textViewAccessGroups = null;
  }
}
