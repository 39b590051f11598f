/*
 * Shows a dialog that cannot be cancelled and asks for the security PIN passed to newInstance
 * before the connected server can be used. A wrong four-character entry uses up one of three
 * attempts, a count kept across recreation; at zero, or when switch server is pressed, a
 * MainActivity host is asked to disconnect. A matching PIN is stored on the current Server entry,
 * written to the app database, and the dialog is dismissed.
 */
package com.jalmerio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.Server;

public class EnterSecurityPinDialogFragment extends DialogFragment  {
	public static final String TAG = "EnterSecurityPinDialogFragment";
	
	private Server mServerEntry;
	private EditText mEditText;	
	/**
	 * Three attempts to start with; onCreate replaces this with the saved count after recreation.
	 */
	private int mAttempts = 3;
	private String mActualSecurityPin;
	
	public EnterSecurityPinDialogFragment() { 
		// Since the dialog cannot be cancelled, back presses and outside touches do not dismiss
		// it; only the buttons can.
		setCancelable(false);
		
		// mServerEntry is set only when a connection exists at construction, and stays null
		// otherwise.
		if (App.getInstance().isConnected()) {
			this.mServerEntry = App.getInstance().getConfigClient().getServer();
		}
	}
	
	/**
	 * The PIN goes into the fragment arguments rather than a field, so it is still there when the
	 * framework recreates the fragment through the no-argument constructor.
	 */
	public static EnterSecurityPinDialogFragment newInstance(String actualSecurityPin) {
		EnterSecurityPinDialogFragment f = new EnterSecurityPinDialogFragment();
		        
        Bundle args = new Bundle();
        args.putString("securityPin", actualSecurityPin);
        f.setArguments(args);
         
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mActualSecurityPin = getArguments().getString("securityPin");
		
		if (savedInstanceState != null) {
			mAttempts = savedInstanceState.getInt("attempts");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.settings_security_pin_title);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_fragment_enter_security_pin, null);    
        mEditText = (EditText) layout.findViewById(R.id.editText);
              
        builder.setView(layout);
        
		builder.setNegativeButton(R.string.switch_server, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The disconnect only happens in a MainActivity host; elsewhere the button just
				// closes the dialog.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).doDisconnectFormServer();
				}
			}
		});
        
    	// gets over dismiss on button click
		builder.setPositiveButton(R.string.unlock, null);
		final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, so its click handling is
                // replaced here and a wrong PIN leaves the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                	@Override
                    public void onClick(View v) {

                		String pinEntered = mEditText.getText().toString().trim();
                		// Entries that are not four characters long are rejected before the
                		// comparison and do not use an attempt; "12" shows a toast and leaves the
                		// count at 3.
                		if (pinEntered.length() != 4) {
                			Toast.makeText(getActivity(), R.string.settings_security_pin_too_short, Toast.LENGTH_SHORT).show();
                		} else if (!mActualSecurityPin.equals(pinEntered)) {
                			// The count goes from 3 to 2 to 1 with a short toast each time; the
                			// third wrong PIN brings it to 0, shows the long toast and triggers
                			// the disconnect.
                			mAttempts --;
                			if (mAttempts != 0) {
                				Toast.makeText(getActivity(), R.string.settings_security_pin_incorrect, Toast.LENGTH_SHORT).show();
                			} else {
                				Toast.makeText(getActivity(), R.string.settings_security_pin_incorrect_max_attempts, Toast.LENGTH_LONG).show();
                				
                				if (getActivity() instanceof MainActivity) {
                					((MainActivity) getActivity()).doDisconnectFormServer();
                				}
                			}
                		} else {
                			// Saves the entered PIN on the current server entry and updates its
                			// database record before closing.
                			mServerEntry.securityPin = pinEntered;
							App.getInstance().getJalmeRioDb().update(mServerEntry);
                			
                			dialog.dismiss();
                		}
            		}
            	});
            }
        });
         
        return dialog;
	}
	
	@Override
  	public void onSaveInstanceState(Bundle outState) {
  		super.onSaveInstanceState(outState);
  		// Saving the count means rotating the screen does not restore the used attempts.
  		outState.putInt("attempts", mAttempts);	
  	}
	
}
