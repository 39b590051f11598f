package app.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DialogInterface.OnClickListener} which replaces contents of a list with the new set when clicked
 */
public final class ReplaceContentsListener implements DialogInterface.OnClickListener {

	public final ArrayList target;
	public final List source;

	public ReplaceContentsListener(ArrayList target, List source) {
		this.target = target;
		this.source = source;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both lists are kept by reference, so the change shows in any holder of the target list.
		ArrayList target = this.target;
		List source = this.source;

		// Clear before addAll so the target ends up equal to the source instead of holding old
		// entries as well.
		target.clear();
		target.addAll(source);
	}

}
