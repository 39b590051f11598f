package com.jalmerio;

public class Constants {
	
	// Flag values returned by server calls
	public static final int CONNECT_FAILED = -1;
	public static final int CONNECT_OK = 0;
	public static final int CANCELED = -10;
	
	// Context menu item ids
	public static final int NEW_ITEM_ID = -1;
	public static final int CONTEXT_MENU_ITEM_ID_DELETE = 0;
	public static final int CONTEXT_MENU_ITEM_ID_EDIT = 1;
	public static final int CONTEXT_MENU_ITEM_ID_CONNECT = 2;
	public static final int CONTEXT_MENU_ITEM_ID_REFRESH = 3;
	public static final int CONTEXT_MENU_ITEM_ID_ENABLE = 4;
	public static final int CONTEXT_MENU_ITEM_ID_SHARE = 5;
	
	public static final int VIEW_STATUS = 0;
	public static final int VIEW_DEVICES = 1;
	public static final int VIEW_LIBRARY_LOCAL = 2;
	public static final int VIEW_LIBRARY_ONLINE = 3;
	public static final int VIEW_ADVANCED = 4;
	public static final int VIEW_USERS = 5;

	// The request code used to start an edit activity
	public static final int REQUEST_CODE_EDIT_ACTIVITY = 513;

	// Constants used when a new activity is opened and then returns data
	public static final int RESULT_REQUEST_BLOCK_AND_UPDATE_DATA = 123;
	public static final int RESULT_REQUEST_UPDATE_VIEW = 124;
	
	// How long to wait (ms) before auto-updating the server status
	public static final int STATUS_AUTO_UPDATE_INTERVAL = 5000;

	// An action to indicate that the user wants to disconnect from a server
	public static final String ACTION_LOGOUT = "com.jalmerio.ACTION_LOGOUT";
	
}
