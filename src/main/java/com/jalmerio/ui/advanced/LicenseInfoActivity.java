/*
 * Shows the connected server's edition, version and license details, and offers a license upload.
 * onCreate binds the views, closes the screen if there is no connection, saves the server id for
 * the upload button, and reads the theme's primary text color. onResume rebuilds every license
 * field from the config client's application resource each time the screen comes to the front, for
 * example after returning from the uploader. It also sets a result when the edition has changed
 * since the first resume.
 */
package com.jalmerio.ui.advanced;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmerio.App;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.ui.BaseActivity;
import com.jalmerio.ui.LicenseUploaderActivity;

public class LicenseInfoActivity extends BaseActivity {

    /**
     * mServerId is captured in onCreate and used when the upload screen is started. mFreeVersion
     * stays null until the first onResume, and then holds whether the edition seen then was FREE.
     * mDefaultTextColor is used to reset the expiry text after it has been shown in the warning
     * color.
     */
    private App mApp;
    private long mServerId;
    private Boolean mFreeVersion = null;
    private int mDefaultTextColor;

    @BindView(R.id.textViewTitle)
    public TextView mTextViewTitle;

    @BindView(R.id.textViewLicenseType)
    public TextView mTextViewLicenseType;

    @BindView(R.id.layoutLicenseInfo)
    public View mLayoutLicenseInfo;

    @BindView(R.id.textViewLicenseName)
    public TextView mTextViewLicenseName;

    @BindView(R.id.textViewLicenseEmail)
    public TextView mTextViewLicenseEmail;

    @BindView(R.id.textViewLicenseExpiresIn)
    public TextView mTextViewLicenseExpiresIn;

    @BindView(R.id.layoutProInfo)
    public View mLayoutProInfo;

    @BindView(R.id.buttonUploadLicense)
    public FloatingActionButton mButtonUploadLicense;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_license_info, true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The views must be bound before the click listeners below are attached to them.
        ButterKnife.bind(this);

        mApp = App.getInstance();
        // Finishing returns before the listeners and the text color are set. Code added below this
        // check will not run for a screen that has no connection.
        if (!mApp.isConnected()) {
            finish();
            return;
        }

        mApp.getAnalyticsClient().sendView("Serviio Licence Info");

        mServerId = mApp.getConfigClient().getServer().id;

        mButtonUploadLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload screen is given the id that was saved when this screen was created,
                // not one looked up at click time.
                Intent intent = LicenseUploaderActivity.newIntent(LicenseInfoActivity.this, mServerId);
                startActivity(intent);
            }
        });

        mLayoutProInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openWebsite(LicenseInfoActivity.this, "http://serviio.org/buy-pro");
            }
        });

        // Reads the theme's primary text color, using black if the attribute cannot be resolved.
        // The TypedArray is recycled as soon as the value has been read.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        mDefaultTextColor = a.getColor(0, Color.BLACK);
        a.recycle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run again after this screen has started another activity, so the client is
        // checked again rather than relying on the check in onCreate.
        if (mApp.getConfigClient() == null) {
            finish();
            return;
        }

        ApplicationResource applicationResource = mApp.getConfigClient().getApplicationResource();

        // report a result when the server edition differs from the one first seen
        if (mFreeVersion == null) {
            mFreeVersion = applicationResource.edition == ApplicationResource.Edition.FREE;
        }
        // For example, if the screen opened on FREE and a license upload turned the server into
        // PRO, the next resume sets the result code that asks the caller to reload its data.
        if (mFreeVersion != (applicationResource.edition == ApplicationResource.Edition.FREE)) {
            setResult(Constants.RESULT_REQUEST_BLOCK_AND_UPDATE_DATA);
        }

        // The title is a fixed name followed by the edition, a space and the version.
        mTextViewTitle.setText(new StringBuilder("Serviio ").append(applicationResource.edition.toString()).append(" ").append(applicationResource.getVersion()).toString());

        if (applicationResource.edition == ApplicationResource.Edition.FREE) {
            mLayoutLicenseInfo.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, still takes up the view's space in the layout.
            mTextViewLicenseType.setVisibility(View.INVISIBLE);
        } else {
            mLayoutLicenseInfo.setVisibility(View.VISIBLE);
            // The type text is made visible first. The NORMAL branch then hides it, and the other
            // types set their own label.
            mTextViewLicenseType.setVisibility(View.VISIBLE);
            if (applicationResource.license.type == ApplicationResource.License.LicenseType.NORMAL) {
                mTextViewLicenseType.setVisibility(View.GONE);
            } else if (applicationResource.license.type == ApplicationResource.License.LicenseType.UNLIMITED) {
                mTextViewLicenseType.setText(R.string.serviio_license_type_unlimited);
            } else if (applicationResource.license.type == ApplicationResource.License.LicenseType.BETA) {
                mTextViewLicenseType.setText(R.string.serviio_license_type_beta);
            } else if (applicationResource.license.type == ApplicationResource.License.LicenseType.EVALUATION) {
                mTextViewLicenseType.setText(R.string.serviio_license_type_evaluation);
            }

            // A value of -1 means no expiry is known, and the whole expiry row is hidden.
            // Otherwise a value of 3 or less turns the text to the warning color: 3 is orange and
            // 4 uses the theme color. The color is set in both branches because the same view
            // carries over from one resume to the next.
            final int daysLeft = applicationResource.license.getDaysLeft();
            View layoutExpiresIn = (View) mTextViewLicenseExpiresIn.getParent();
            if (daysLeft != -1) {
                layoutExpiresIn.setVisibility(View.VISIBLE);
                if (daysLeft <= 3) {
                    mTextViewLicenseExpiresIn.setTextColor(getResources().getColor(R.color.orange_warning));
                } else {
                    mTextViewLicenseExpiresIn.setTextColor(mDefaultTextColor);
                }
                mTextViewLicenseExpiresIn.setText(applicationResource.license.getFormattedTimeRemaining(this));
            } else {
                layoutExpiresIn.setVisibility(View.GONE);
            }

            // The name and email are shown through their parent rows, so each row's label is
            // hidden together with its value when the value is null.
            View layoutName = (View) mTextViewLicenseName.getParent();
            if (applicationResource.license.name != null) {
                layoutName.setVisibility(View.VISIBLE);
                mTextViewLicenseName.setText(applicationResource.license.name);
            } else {
                layoutName.setVisibility(View.GONE);
            }

            View layoutEmail = (View) mTextViewLicenseEmail.getParent();
            if (applicationResource.license.email != null) {
                layoutEmail.setVisibility(View.VISIBLE);
                mTextViewLicenseEmail.setText(applicationResource.license.email);
            } else {
                layoutEmail.setVisibility(View.GONE);
            }

            if (!applicationResource.license.isTrialLicense()) {
                mLayoutProInfo.setVisibility(View.GONE);
            }
        }
    }
}
