package app.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;

/**
 * {@link DialogInterface.OnMultiChoiceClickListener} which will put selected value into the list passed in constructor and sort it, or remove it when deselected.
 */
public final class MultiChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

	public final ArrayList selection;
	public final String[] options;

	public MultiChoiceSelectionListener(ArrayList selection, String[] options) {
		this.selection = selection;
		this.options = options;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		ArrayList selection = this.selection;
		String[] options = this.options;

		if (isChecked) {
			// Checking an item twice without unchecking would add a duplicate entry.
			selection.add(options[which]);
		} else {
			// Removes the first entry equal to the option; nothing happens if it is absent.
			selection.remove(options[which]);
		}
		// Sorted after every change, so the selection stays in natural order whatever order items
		// were clicked.
		Collections.sort(selection);
	}
}
