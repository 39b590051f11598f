package app.dialogs;

import android.content.DialogInterface;

/**
 * An empty implementation of dialog button onClick listener which does nothing but close the dialog.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	/**
	 * Shared stateless instance; the dialog closes on its own when a button is pressed, this adds
	 * no action.
	 */
	public static final EmptyDialogClickListener INSTANCE = new EmptyDialogClickListener();

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
