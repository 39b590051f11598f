/*
 * Builds multi-choice AlertDialogs for picking access groups or users from the config client's
 * reference data, a map from id to display name. Each builder edits the caller's list in place as
 * boxes are toggled, so OK only has to close the dialog. Before building, it copies the list so
 * that Cancel can clear it and put the copied ids back.
 */
package com.jalmerio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;

public class DialogHelper {
	
	/**
	 * Creates a dialog for selecting access groups
	 * @param context activity context
	 * @param selectedAccessGroupIds access group ids
	 */
	public static AlertDialog buildSetAccessGroupsDialog(Context context, final List<String> selectedAccessGroupIds) {
		// The copy is taken before any box is toggled, so Cancel restores exactly what the caller
		// passed in.
		final List<String> originalAccessGroupsIds = new ArrayList<String>(selectedAccessGroupIds);
	
		AbstractDualBidiMap<String, String> accessGroups = App.getInstance().getConfigClient().getResource(RefdataType.ACCESS_GROUPS);
		// The three arrays hold one fewer entry than the map, because the loop below skips the
		// entry with key "1"; this relies on that key being in the map.
		boolean[] selectedItems = new boolean[accessGroups.size() - 1];
		final String accessGroupIds[] = new String[accessGroups.size() - 1]; //exclude root resource itself (skip id 1)
		String accessGroupNames[] = new String[accessGroups.size() - 1];
		int i = 0;
		
		// The index i advances only for kept entries, so ids and names stay aligned; for keys 1,
		// 2, 3, the arrays end up holding 2 and 3.
		for (Map.Entry<String, String> entry : accessGroups.entrySet()) {
			if (entry.getKey().equals("1")) { continue; } //skip root resource itself
			accessGroupIds[i] = entry.getKey();
			accessGroupNames[i] = entry.getValue();
			i++;
		} 
		
		// Pre-checks every option whose id is in the caller's list; for ids [2, 3, 4] and a
		// selection of [4], selectedItems becomes [false, false, true].
		int j = 0;
		for (String accessGroupName : accessGroupIds) {
			for (String selectedAccessGroup : selectedAccessGroupIds) {
				if (accessGroupName.equals(selectedAccessGroup)) {
					selectedItems[j] = true;
					break;
				}
			}
			j++;
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The which argument indexes the arrays built above, so it maps a toggled row back to its
		// id, which is added when checked and removed when unchecked.
		builder.setMultiChoiceItems(accessGroupNames, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					selectedAccessGroupIds.add(accessGroupIds[which]);
				} else {
					selectedAccessGroupIds.remove(accessGroupIds[which]);
				}
			}
		});
		
		builder.setTitle(R.string.access_groups_set_title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// Nothing to do here, because each toggle has already been written to the caller's
			// list.
			public void onClick(DialogInterface dialog, int whichButton){ } 
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Clearing first and then adding the copy back undoes every toggle made while the
				// dialog was open.
				selectedAccessGroupIds.clear();
				selectedAccessGroupIds.addAll(originalAccessGroupsIds);			
			}
		});
		
		return builder.create();
	}

	/**
	 * Creates a dialog for selecting users
	 * @param context activity context
	 * @param userIds user ids
	 */
	public static AlertDialog buildSetUserIdsDialog(Context context, final ArrayList<String> userIds) {
		// Same snapshot for Cancel as above; unlike access groups, every user entry is shown and
		// none is skipped.
		final ArrayList<String> originalUserIds = new ArrayList<String>(userIds);
		
		AbstractDualBidiMap<String, String> users = App.getInstance().getConfigClient().getResource(RefdataType.USERS);
		final String userIdsForShoeing[] = new String[users.size()];
		String userNames[] = new String[users.size()];
		
		boolean[] selectedItems = new boolean[users.size()];
		
		int i = 0;
		for (Map.Entry<String, String> entry : users.entrySet()) {
			userIdsForShoeing[i] = entry.getKey();
			userNames[i] = entry.getValue();
			i++;
		}
		
		// Marks each user whose id is already in the caller's list, with j keeping selectedItems
		// aligned with the arrays.
		int j = 0;
		for (String userName : userIdsForShoeing) {
			for (String selectedUserId : userIds) {
				if (userName.equals(selectedUserId)) {
					selectedItems[j] = true;
					break;
				}
			}
			j++;
		}		
	
		// Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// Set the dialog title
		builder.setTitle(R.string.user_ids);
		
		builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> { });
		
		// Empty message?
		if (users.size() == 0) {
			builder.setMessage(R.string.view_users_empty);
		} else {
			// Prepare for choice list
			builder.setMultiChoiceItems(userNames, selectedItems, (dialog, which, isChecked) -> {
				if (isChecked) {
					userIds.add(userIdsForShoeing[which]);
				} else {
					userIds.remove(userIdsForShoeing[which]);
				}
			});
			// Restores the ids as they were when the dialog was built.
			builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
				userIds.clear();
				userIds.addAll(originalUserIds);
			});
		}
		
		return builder.create();
	}

}
