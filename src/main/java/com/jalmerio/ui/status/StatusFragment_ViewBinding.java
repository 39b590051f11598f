/*
 * Binds the status screen's buttons, server and licence text fields, layout sections and library
 * file counters from an inflated view onto the fragment's fields, and later clears them. The
 * constructor does every lookup at once, so a missing or wrongly typed view fails immediately.
 * unbind reverses the wiring and may run only once per binding instance.
 */
package com.jalmerio.ui.status;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmerio.R;

/**
 * Holds the fragment between binding and unbinding; a null target marks this binding as already
 * cleared.
 */
public class StatusFragment_ViewBinding implements Unbinder {
  private StatusFragment target;

  /**
   * Each lookup below goes through ButterKnife's Utils, which throws IllegalStateException naming
   * the quoted field if the id is absent from source or the view has the wrong class. A layout
   * change that drops any of these ids therefore breaks the fragment as soon as it binds.
   */
  public StatusFragment_ViewBinding(StatusFragment target, View source) {
    this.target = target;

    target.mButtonUpdateLibrary = Utils.findRequiredViewAsType(source, R.id.buttonUpdateLibrary, "field 'mButtonUpdateLibrary'", Button.class);
    target.mButtonStopService = Utils.findRequiredViewAsType(source, R.id.buttonServerStop, "field 'mButtonStopService'", Button.class);
    target.mButtonStartService = Utils.findRequiredViewAsType(source, R.id.buttonServerStart, "field 'mButtonStartService'", Button.class);
    target.mTextViewServerName = Utils.findRequiredViewAsType(source, R.id.textViewServerTitle, "field 'mTextViewServerName'", TextView.class);
    target.mTextViewServerAddress = Utils.findRequiredViewAsType(source, R.id.textViewServerSubtitle, "field 'mTextViewServerAddress'", TextView.class);
    target.mTextViewServerVersion = Utils.findRequiredViewAsType(source, R.id.textViewServerVersion, "field 'mTextViewServerVersion'", TextView.class);
    // The layout sections use findRequiredView without a type, so they stay plain View references.
    // This lets the fragment toggle visibility without depending on the concrete layout class.
    target.mLayoutLatestServerVersion = Utils.findRequiredView(source, R.id.layoutLatestServerVersion, "field 'mLayoutLatestServerVersion'");
    target.mTextViewServerUpdateVersion = Utils.findRequiredViewAsType(source, R.id.textViewLatestServerVersion, "field 'mTextViewServerUpdateVersion'", TextView.class);
    target.mLayoutServerLicence = Utils.findRequiredView(source, R.id.layoutServerLicence, "field 'mLayoutServerLicence'");
    target.mTextViewServerLicenceStatus = Utils.findRequiredViewAsType(source, R.id.textViewServerLicenceStatus, "field 'mTextViewServerLicenceStatus'", TextView.class);
    target.mTextViewServerLicenceType = Utils.findRequiredViewAsType(source, R.id.textViewServerLicenceType, "field 'mTextViewServerLicenceType'", TextView.class);
    target.mImageViewServerLicenceInfo = Utils.findRequiredViewAsType(source, R.id.imageViewServerLicenceInfo, "field 'mImageViewServerLicenceInfo'", ImageView.class);
    target.mLayoutLibraryStatusExtended = Utils.findRequiredView(source, R.id.layoutLibraryStatusExtended, "field 'mLayoutLibraryStatusExtended'");
    target.mTextViewTotalAudioFiles = Utils.findRequiredViewAsType(source, R.id.textViewTotalAudioFiles, "field 'mTextViewTotalAudioFiles'", TextView.class);
    target.mTextViewTotalImageFiles = Utils.findRequiredViewAsType(source, R.id.textViewTotalImageFiles, "field 'mTextViewTotalImageFiles'", TextView.class);
    target.mTextViewTotalVideoFiles = Utils.findRequiredViewAsType(source, R.id.textViewTotalVideoFiles, "field 'mTextViewTotalVideoFiles'", TextView.class);
    target.mTextViewNewFilesCount = Utils.findRequiredViewAsType(source, R.id.textViewNewFiles, "field 'mTextViewNewFilesCount'", TextView.class);
    target.mLayoutLastFileAdded = Utils.findRequiredView(source, R.id.layoutLastFiledAdded, "field 'mLayoutLastFileAdded'");
    target.mTextViewLastFileAdded = Utils.findRequiredViewAsType(source, R.id.statusLastFileAddedText, "field 'mTextViewLastFileAdded'", TextView.class);
    target.mTextViewServerStatus = Utils.findRequiredViewAsType(source, R.id.textViewServerStatus, "field 'mTextViewServerStatus'", TextView.class);
    target.mTextViewCheckingForNewFiles = Utils.findRequiredViewAsType(source, R.id.textViewNewFilesCheck, "field 'mTextViewCheckingForNewFiles'", TextView.class);
    target.mTextViewCheckingForUpdates = Utils.findRequiredViewAsType(source, R.id.textViewUpdatedFilesCheck, "field 'mTextViewCheckingForUpdates'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the nulling below still has a
    // reference to work on.
    StatusFragment target = this.target;
    // A second unbind call finds target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the fragment's references to the old view hierarchy, so none
    // outlive it; the fields must be bound again before any later use.
    target.mButtonUpdateLibrary = null;
    target.mButtonStopService = null;
    target.mButtonStartService = null;
    target.mTextViewServerName = null;
    target.mTextViewServerAddress = null;
    target.mTextViewServerVersion = null;
    target.mLayoutLatestServerVersion = null;
    target.mTextViewServerUpdateVersion = null;
    target.mLayoutServerLicence = null;
    target.mTextViewServerLicenceStatus = null;
    target.mTextViewServerLicenceType = null;
    target.mImageViewServerLicenceInfo = null;
    target.mLayoutLibraryStatusExtended = null;
    target.mTextViewTotalAudioFiles = null;
    target.mTextViewTotalImageFiles = null;
    target.mTextViewTotalVideoFiles = null;
    target.mTextViewNewFilesCount = null;
    target.mLayoutLastFileAdded = null;
    target.mTextViewLastFileAdded = null;
    target.mTextViewServerStatus = null;
    target.mTextViewCheckingForNewFiles = null;
    target.mTextViewCheckingForUpdates = null;
  }
}
