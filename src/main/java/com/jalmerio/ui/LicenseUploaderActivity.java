/*
 * Lets the user send a license file to a media server: the file comes from the launching intent's
 * data URI or from a file picker, and the target server comes from a serverId extra or is chosen
 * from a list. An upload runs as an AsyncTasks.UploadLicenseFileTask, which reports back through
 * onUpdateProgress and onDone while a cancelable progress dialog is shown. mTask holds the single
 * running upload. On a configuration change it is detached and handed over through
 * onRetainCustomNonConfigurationInstance, then reattached in onCreate; it is cancelled only when
 * the activity is finishing.
 */
package com.jalmerio.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.jalmerio.App;
import com.jalmerio.AsyncTasks;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.model.ApplicationResource;

import java.util.List;

public class LicenseUploaderActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private static final int REQUEST_CODE_PICK_FILE = 1234;

	@BindView(R.id.layoutLicenseFile)
	public View mLayoutLicenseFile;
	@BindView(R.id.textViewLicenseFile)
	public TextView mTextViewLicenseFile;
	@BindView(R.id.textViewFromEmailLinkWarning)
	public TextView mTextViewFromEmailLinkWarning;
	@BindView(R.id.layoutServerInfo)
	public View mLayoutServerInfo;
	@BindView(R.id.textViewServerTitle)
	public TextView mTextViewServerName;
	@BindView(R.id.textViewServerSubtitle)
	public TextView mTextViewServerAddress;
	@BindView(android.R.id.list)
	public ListView mList;

	/**
	 * Server named by the serverId extra; while it is null the server list is shown instead, and a
	 * tapped row supplies the server.
	 */
	private Server mServer;
	/**
	 * The one upload in flight, or null when idle; uploadLicenseFile starts nothing while it is
	 * set, so repeated taps never start a second upload.
	 */
	private AsyncTasks.UploadLicenseFileTask mTask;
	private ProgressDialog mProgressDialog;

	/**
	 * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP closes activities
	 * above an existing instance of it in the task.
	 */
	public static Intent newIntent(Context context, long serverId) {
		Intent intent = new Intent(context, LicenseUploaderActivity.class);
		intent.putExtra("serverId", serverId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private void selectLicenseFile() {
		// From KitKat on the system document picker is used with any MIME type; older versions
		// fall back to the aFileChooser activity limited to text types, and both answer under the
		// same request code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
			startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
		} else {
			android.content.Intent intent = new android.content.Intent(this, FileChooserActivity.class);
			intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
			intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
			intent.setType("text/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
		}
	}

	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setTitle(R.string.please_wait);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		// Cancelling the dialog cancels the task and clears mTask, so a later tap can start a new
		// upload.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mTask != null) {
					mTask.cancel(true);
					mTask = null;
				}
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Reads the file URI from the current intent, so it sees a picked file only after
	 * onActivityResult has stored it there.
	 */
	private void updateLicenseFileInfo() {
		Uri dataUri = getIntent().getData();
		if (dataUri == null) {
			mTextViewFromEmailLinkWarning.setVisibility(View.GONE);
			mLayoutLicenseFile.setVisibility(View.GONE);
		} else {
			// check if we are launched from an external link
			String scheme = dataUri.getScheme();
			// Both http and https start with "http", so the warning shows for either.
			mTextViewFromEmailLinkWarning.setVisibility(scheme.startsWith("http") ? View.VISIBLE : View.GONE);
			mLayoutLicenseFile.setVisibility(View.VISIBLE);
			String filePath = scheme.equals("file") ? dataUri.getPath() : dataUri.getScheme() + "://" + dataUri.getHost() + dataUri.getPath();
			mTextViewLicenseFile.setText(filePath);
			// With a known server the upload starts at once; otherwise it waits for a tap on a
			// server row.
			if (mServer != null) {
				uploadLicenseFile(mServer, dataUri);
			}
		}
	}

	private void uploadLicenseFile(Server server, Uri uri) {
		if (mTask == null) {
			// Servers flagged requiresWifi get nothing uploaded unless Wi-Fi is active.
			if (server.requiresWifi && !Utility.isWifiActiveWithErrorToast(getApplicationContext())) {
				return;
			}
			// With no active network of any kind (isMobileDataActive reads the active network),
			// nothing is uploaded.
			if (!Utility.isMobileDataActive(getApplicationContext())) {
				return;
			}
			// The dialog exists before the task starts, so the first progress callback has a
			// dialog to update.
			showProgressDialog();
			mTask = new AsyncTasks.UploadLicenseFileTask(this, server, uri);
			Utility.execute(mTask);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_PICK_FILE: {
				// Any result other than RESULT_OK, such as backing out of the picker, closes the
				// activity because there is no file to upload.
				if (resultCode == RESULT_OK) {
					// The URI of the selected file
					Uri uri = data.getData();
					// The picked URI replaces the intent data, so later server taps and
					// updateLicenseFileInfo read the same file.
					android.content.Intent i = getIntent();
					i.setData(uri);
					setIntent(i);
					updateLicenseFileInfo();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_upload_license);
		ButterKnife.bind(this);
		App app = App.getInstance();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		JalmeRioDb db = app.getJalmeRioDb();
		if (getIntent().hasExtra("serverId")) {
			mServer = db.getServer(getIntent().getLongExtra("serverId", -1));
		}
		// Without a server, every stored server is listed and the single-server header is hidden.
		if (mServer == null) {
			app.getAnalyticsClient().sendView("Licence Upload from Intent");
			final List<Server> servers = app.getJalmeRioDb().getServers();
			ServerArrayAdapter adapter = new ServerArrayAdapter(this, servers, true);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					uploadLicenseFile(servers.get(position), getIntent().getData());
				}
			});
			mLayoutServerInfo.setVisibility(View.GONE);
		} else {
			// With a server, its header shows the title and an optional subtitle, and tapping it
			// uploads the current intent's file again.
			app.getAnalyticsClient().sendView("Licence Upload from Server");
			String name = mServer.getTitle();
			mTextViewServerName.setText(name);
			String address = mServer.getSubtitle();
			if (address == null) {
				mTextViewServerAddress.setVisibility(View.GONE);
			} else {
				mTextViewServerAddress.setVisibility(View.VISIBLE);
				mTextViewServerAddress.setText(address);
			}
			mLayoutServerInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadLicenseFile(mServer, getIntent().getData());
				}
			});
			mList.setVisibility(View.GONE);
		}
		// A task retained by the previous instance is reattached and its dialog restored at the
		// last reported step; if it has already finished, onDone is replayed with its stored
		// result.
		mTask = (AsyncTasks.UploadLicenseFileTask) getLastCustomNonConfigurationInstance();
		if (mTask != null) {
			mTask.attach(this);
			showProgressDialog();
			onUpdateProgress(mTask.getProgress());
			if (mTask.isFinished()) {
				onDone(mTask.getResult());
			}
		}
		// With no file URI the picker is opened; updateLicenseFileInfo still runs and hides the
		// file views until a file is chosen.
		if (getIntent().getData() == null) {
			selectLicenseFile();
		}
		updateLicenseFileInfo();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed on every destroy so its window does not outlive the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Only a real finish cancels the task; on a configuration change it survives through
		// onRetainCustomNonConfigurationInstance.
		if (isFinishing()) {
			if (mTask != null) {
				mTask.cancel(true);
				mTask.detach();
				mTask = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Receives null on success or the ApiException that ended the upload; when mTask is already
	 * null, as after a cancel, only the dialog is closed.
	 */
	public void onDone(ApiException e) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mTask != null) {
			// The response is read before the task is detached and mTask is cleared.
			ApplicationResource config = mTask.getResponse();
			mTask.detach();
			mTask = null;
			if (e == null) {
				// The message reads "Serviio <edition> <version>", with the success text and a
				// blank line in front when the returned configuration carries a license.
				String message = new StringBuilder("Serviio ")
						.append(config.edition.toString())
						.append(" ")
						.append(config.getVersion())
						.toString();
				if (config.license != null) {
					message = getString(R.string.license_upload_success) + "\n\n" + message;
				}
				// Not cancelable, so OK, which finishes the activity, is the only way out.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder
						.setTitle(null)
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										finish();
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				e.showToast(this);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Detaching keeps the task from calling back into the old activity; the new instance
		// reattaches it in onCreate.
		if (mTask != null) {
			mTask.detach();
		}
		return mTask;
	}

	public void onUpdateProgress(Integer progress) {
		final int message;
		// The task reports fixed steps: 0, 25, 50 and 75 each pick a step message, and any other
		// value, such as 100, shows the generic wait text.
		switch (progress) {
			case 0:
				message = R.string.reading_license_file;
				break;

			case 25:
				message = R.string.checking_version;
				break;

			case 50:
				message = R.string.uploading_license_file;
				break;

			case 75:
				message = R.string.verifying_license_status;
				break;

			default:
				message = R.string.please_wait;
				break;
		}
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(getString(message));
		}
	}
}
