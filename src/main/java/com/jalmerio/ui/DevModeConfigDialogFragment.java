/*
 * Shows a dialog with one text field and acts on its contents when the keyboard's Done action
 * fires. The code "crash" throws a RuntimeException to force a crash, and any other code shows an
 * "Invalid code." toast.
 */
package com.jalmerio.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalmerio.R;

public class DevModeConfigDialogFragment extends DialogFragment implements OnEditorActionListener {
	public static final String TAG = "DevModeConfigDialogFragment";
	private EditText mEditText;
	
	public DevModeConfigDialogFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_dev_mode_config, container);	
		mEditText = (EditText) view.findViewById(R.id.editText);
		
		getDialog().setTitle("Developer Mode");	
		// Focusing the field and asking for a visible soft input state makes the keyboard appear
		// as soon as the dialog opens.
		mEditText.requestFocus();
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mEditText.setOnEditorActionListener(this);
	
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			// Trimming and lowercasing lets input such as " CRASH " match the case label.
			String code = mEditText.getText().toString().trim().toLowerCase();
			
			switch(code) {
				case "crash":
					throw new RuntimeException("Dev mode force crash test exception");
				default:
					Toast.makeText(getActivity(), "Invalid code.", Toast.LENGTH_SHORT).show();
			}
			
			// Done is reported as handled for every code, so its default handling does not run;
			// other actions return false and keep their default behaviour.
			return true;
		}
		return false;
	}
	
}
