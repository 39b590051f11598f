package com.jalmerio.ui.advanced;

import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.ui.BaseFragment;

/** Provides extra methods specific to fragments displaying server settings */
public interface ServerSettingsFragment<ResourceClass extends Resource> 
        extends BaseFragment.RequiresResource, BaseFragment.RequiresRefdata {
    
    /** Whether any of the settings can be edited */
    public boolean canEdit();
    
    /**
     * Called when the fragment is ready to display it's content.
     */
    public void onDataLoaded();

    /**
     * Called when the fragment can retrieve the values the user has changed in UI and
     * returns a resource containing those changes.<br>
     * @return the resource containing the users changes.
     */
    public Resource retrieveValues();

    /**
     * Called after retrieveValues and before any request is sent. Returning false cancels the
     * save, so the fragment must report the reason itself, for example with a toast.
     */
    public boolean validateData(ResourceClass resource);
    
    /** Called when data has been successfully saved to server. */
    public void onSaveDataSuccessful();
}
