/*
 * Connects the edit activity to its layout: the constructor looks up each view the activity uses
 * by resource id and stores it in the matching activity field, and unbind clears those fields
 * again. Every lookup is required, so a layout lacking one of the ids, or holding one with the
 * wrong widget type, fails during construction instead of leaving a null field. The binding must
 * be created after the layout is in place and unbound at most once.
 */
package com.jalmerio.ui.librarylocal;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

public class EditLibraryLocalActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; set to null by unbind, which is how a second unbind is detected.
     */
    private EditLibraryLocalActivity target;

    /**
     * Searches the whole window through its decor view, so the activity's content view must
     * already be set or the required lookups fail.
     */
    public EditLibraryLocalActivity_ViewBinding(EditLibraryLocalActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditLibraryLocalActivity_ViewBinding(EditLibraryLocalActivity target, View source) {
        this.target = target;

        // The quoted description names the field in the error raised when the id is missing;
        // entries fetched with findRequiredView are stored as plain View, the others are cast to
        // the given class.
        target.mEditTextDisplayName = Utils.findRequiredViewAsType(source, R.id.editTextDisplayName, "field 'mEditTextDisplayName'", EditText.class);
        target.mLayoutDisplayName = Utils.findRequiredView(source, R.id.layoutDisplayName, "field 'mLayoutDisplayName'");
        target.mEditTextPath = Utils.findRequiredViewAsType(source, R.id.editTextPath, "field 'mEditTextPath'", EditText.class);
        target.mButtonBrowse = Utils.findRequiredViewAsType(source, R.id.buttonBrowse, "field 'mButtonBrowse'", Button.class);
        target.mCheckBoxVideo = Utils.findRequiredViewAsType(source, R.id.checkBoxVideo, "field 'mCheckBoxVideo'", CheckBox.class);
        target.mCheckBoxAudio = Utils.findRequiredViewAsType(source, R.id.checkBoxAudio, "field 'mCheckBoxAudio'", CheckBox.class);
        target.mCheckBoxImage = Utils.findRequiredViewAsType(source, R.id.checkBoxImage, "field 'mCheckBoxImage'", CheckBox.class);
        target.mCheckBoxMetadata = Utils.findRequiredViewAsType(source, R.id.checkBoxMetadata, "field 'mCheckBoxMetadata'", CheckBox.class);
        target.mCheckBoxKeepUpdated = Utils.findRequiredViewAsType(source, R.id.checkBoxUpdate, "field 'mCheckBoxKeepUpdated'", CheckBox.class);
        target.mCheckBoxUsePoller = Utils.findRequiredViewAsType(source, R.id.checkBoxUsePoller, "field 'mCheckBoxUsePoller'", CheckBox.class);
        target.mTextViewAccessIds = Utils.findRequiredViewAsType(source, R.id.textViewAccessIds, "field 'mTextViewAccessIds'", TextView.class);
        target.mButtonAccessIds = Utils.findRequiredViewAsType(source, R.id.buttonAccessIds, "field 'mButtonAccessIds'", Button.class);
        target.mLayoutAccessIds = Utils.findRequiredView(source, R.id.layoutAccessIds, "field 'mLayoutAccessIds'");
        target.mLayoutNotAvailableWarning = Utils.findRequiredView(source, R.id.layoutNotAvailableWarning, "field 'mLayoutNotAvailableWarning'");
        target.mEditTextIgnoredFolders = Utils.findRequiredViewAsType(source, R.id.editTextIgnoredFolders, "field 'mEditTextIgnoredFolders'", EditText.class);
        target.mEditTextIgnoredExtensions = Utils.findRequiredViewAsType(source, R.id.editTextIgnoredExtensions, "field 'mEditTextIgnoredExtensions'", EditText.class);
        target.mLayoutIgnored = Utils.findRequiredView(source, R.id.layoutIgnored, "field 'mLayoutIgnored'");
    }

    @Override
    public void unbind() {
        EditLibraryLocalActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding no longer holds the activity.
        this.target = null;

        // With the view references dropped, activity code must not read these fields after unbind.
        target.mEditTextDisplayName = null;
        target.mLayoutDisplayName = null;
        target.mEditTextPath = null;
        target.mButtonBrowse = null;
        target.mCheckBoxVideo = null;
        target.mCheckBoxAudio = null;
        target.mCheckBoxImage = null;
        target.mCheckBoxMetadata = null;
        target.mCheckBoxKeepUpdated = null;
        target.mCheckBoxUsePoller = null;
        target.mTextViewAccessIds = null;
        target.mButtonAccessIds = null;
        target.mLayoutAccessIds = null;
        target.mLayoutNotAvailableWarning = null;
        target.mEditTextIgnoredFolders = null;
        target.mEditTextIgnoredExtensions = null;
        target.mLayoutIgnored = null;
    }
}
