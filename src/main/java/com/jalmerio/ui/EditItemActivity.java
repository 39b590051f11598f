/*
 * Base activity for edit screens. A subclass sets mContentView, implements onSaveData and calls
 * doPUTResponse to send its Resource through an asynchronous PUT task, which reports back through
 * onPUTResponseTaskComplete. On success the screen finishes with a request to reload data; on
 * failure it shows the error as a toast. Fields registered with addRequiredEditTextField keep Save
 * disabled until all of them hold non-blank text. The running task is detached and handed across
 * configuration changes, and resumeTask attaches it to the new instance.
 */
package com.jalmerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalmerio.App;
import com.jalmerio.AsyncTasks;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.Resource;

import java.util.ArrayList;
import java.util.List;

public abstract class EditItemActivity extends BaseActivity implements AsyncTasks.PUTResponseTaskCompleteListener {
	public AsyncTasks.PUTResponseTask mTask;
	public ConfigClient mConfigClient;
	public App mApp;
	public int mIndex;
	public Button mButtonSave;
	public int mContentView;
	
	private List<EditText> mRequiredEditTextFields = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// mContentView is read here, so a subclass must assign it before this call reaches the
		// base class.
		super.onCreate(savedInstanceState, mContentView, true);
		
		mApp = App.getInstance();
		mConfigClient = mApp.getConfigClient();
		// The launching intent must carry an "index" int extra; Constants.NEW_ITEM_ID in it marks
		// a new item rather than an existing one.
		mIndex = getIntent().getExtras().getInt("index");
		
		Button buttonCancelDlg = (Button) findViewById(R.id.buttonCancel);
		buttonCancelDlg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onExit();
				 finish();
			}
		});
		
		mButtonSave = (Button) findViewById(R.id.buttonSave);
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveData();
			}
		});		
	}

	/**
	 * Stops any running save by cancelling and detaching the task and cancelling the client's
	 * pending PUT requests, then sets RESULT_CANCELED; callers finish the activity themselves.
	 */
	public void onExit() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask.detach();
			mTask = null;
		}
	
		if (mApp.getConfigClient() != null) {
			mApp.getConfigClient().cancelRequests("PUT");
		}
		
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
	}
	
	/**
	 * One shared watcher rechecks all registered fields on any change. Save starts disabled only
	 * for a new item; an existing item keeps Save enabled until a field is edited to blank.
	 */
	public void addRequiredEditTextField(final EditText editText) {
		editText.addTextChangedListener(mTextWatcher);		
		mRequiredEditTextFields.add(editText);		
		if (mIndex == Constants.NEW_ITEM_ID) {
			mButtonSave.setEnabled(false);
		}		
	}
	
	public TextWatcher mTextWatcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			onValidateRequiredFields(mRequiredEditTextFields);
		}
		
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	};
	
	/**
	 * Save is enabled only when every field holds non-whitespace text; the first blank field
	 * disables it and stops the check, and an empty list enables it.
	 */
	public void onValidateRequiredFields(List<EditText> fields) {
		for (EditText editText : fields) {
			boolean isData = !TextUtils.isEmpty(editText.getText().toString().trim());	
			if (!isData) {
				mButtonSave.setEnabled(false);
				return;
			}		
		}
		
		mButtonSave.setEnabled(true);
	}
	
	public abstract void onSaveData();
	
	/**
	 * Keeping the task in mTask lets onExit cancel it and lets it be handed across a configuration
	 * change.
	 */
	public void doPUTResponse(Resource localResource) {
		mTask = new AsyncTasks.PUTResponseTask(this);
		mTask.execute(localResource);
	}

	@Override
	public void onPUTResponseTaskComplete(ApiException exception) {		
		// The task is released here, so onExit and onRetainCustomNonConfigurationInstance find no
		// finished task to act on.
		mTask.detach();
		mTask = null;
		
		setActionBarProgressBarVisibility(false);
		// Save is re-enabled in both outcomes, so the user can retry after an error.
		mButtonSave.setEnabled(true);
		mButtonSave.setText(R.string.save);
		
		if (null == exception) {
			onSaveDataFinished();
			
			setResult(Constants.RESULT_REQUEST_BLOCK_AND_UPDATE_DATA);
			this.finish();
			
		} else {
			exception.showToast(this);
		}
	}
	
	public void onSaveDataFinished() { }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs onExit and then the default handling, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onExit();
				this.finish();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Detaching before the handover keeps the task from calling back into the old instance
		// while a new one is created.
		if (mTask != null) {
			mTask.detach();
		}
		return mTask;		
	}
	
	/**
	 * A subclass calls this after being recreated. A task that finished while detached has its
	 * result delivered now; otherwise the "saving" state of the UI is restored.
	 */
	public void resumeTask() {
		mTask = (AsyncTasks.PUTResponseTask) getLastCustomNonConfigurationInstance();
		if (mTask != null) {
			mTask.attach(this);
			
			if (mTask.isFinished()) {
				onPUTResponseTaskComplete(mTask.getResult());
			} else {
				mButtonSave.setText(R.string.saving);
				mButtonSave.setEnabled(false);
				setActionBarProgressBarVisibility(true);
			}
			
		}
	}
}
