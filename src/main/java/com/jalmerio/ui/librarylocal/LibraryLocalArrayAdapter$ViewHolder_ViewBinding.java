/*
 * Binds one list-row ViewHolder to its inflated row: each holder field gets the view with the
 * matching id inside the given row view, and unbind nulls them again. The search root is always
 * passed in, so lookups are confined to that single row rather than the whole screen.
 */
package com.jalmerio.ui.librarylocal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class LibraryLocalArrayAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; null once unbind has run, which makes a second unbind detectable.
     */
    private LibraryLocalArrayAdapter.ViewHolder target;

    public LibraryLocalArrayAdapter$ViewHolder_ViewBinding(LibraryLocalArrayAdapter.ViewHolder target, View source) {
        this.target = target;

        // Every lookup is required, so a row layout without one of these ids, or with a different
        // widget type, makes construction fail.
        target.textView = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textView'", TextView.class);
        target.imageViewVideo = Utils.findRequiredViewAsType(source, R.id.library_local_video, "field 'imageViewVideo'", ImageView.class);
        target.imageViewImage = Utils.findRequiredViewAsType(source, R.id.library_local_image, "field 'imageViewImage'", ImageView.class);
        target.imageViewAudio = Utils.findRequiredViewAsType(source, R.id.library_local_audio, "field 'imageViewAudio'", ImageView.class);
        target.imageViewMeta = Utils.findRequiredViewAsType(source, R.id.library_local_metadata, "field 'imageViewMeta'", ImageView.class);
        target.imageViewAvailable = Utils.findRequiredViewAsType(source, R.id.library_local_available, "field 'imageViewAvailable'", ImageView.class);
        target.imageViewUpdates = Utils.findRequiredViewAsType(source, R.id.library_local_keep_updated, "field 'imageViewUpdates'", ImageView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.imageViewIcon, "field 'icon'", ImageView.class);
        target.textViewAccessGroups = Utils.findRequiredViewAsType(source, R.id.textViewAccessGroups, "field 'textViewAccessGroups'", TextView.class);
    }

    @Override
    public void unbind() {
        LibraryLocalArrayAdapter.ViewHolder target = this.target;
        // Unbinding twice throws rather than being ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the holder's fields are null, so the holder must not be used to bind a row
        // again.
        target.textView = null;
        target.imageViewVideo = null;
        target.imageViewImage = null;
        target.imageViewAudio = null;
        target.imageViewMeta = null;
        target.imageViewAvailable = null;
        target.imageViewUpdates = null;
        target.icon = null;
        target.textViewAccessGroups = null;
    }
}
