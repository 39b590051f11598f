/*
 * A container fragment that places a StatusFragment and a DevicesFragment into two child slots of
 * its layout. Through the BaseFragment interfaces it declares that it needs STATUS and
 * LIBRARY_STATUS resources and ACCESS_GROUPS reference data. The child fragments are added only
 * once that data is loaded, and updateView does nothing, so refreshes never touch this container
 * itself.
 */
package com.jalmerio.ui.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.ui.BaseFragment;
import com.jalmerio.ui.devices.DevicesFragment;

public class HybridStatusFragment extends BaseFragment implements BaseFragment.RequiresData, BaseFragment.RequiresRefdata
{
	private View	mView;

	@Override
	public ResourceType[] getRequiredData()
	{
		return new ResourceType[] { ResourceType.STATUS, ResourceType.LIBRARY_STATUS };
	}
	
	/**
	 * @see com.jalmerio.ui.BaseFragment.RequiresRefdata#getRequiredRefdata()
	 */
	@Override
	public RefdataType[] getRequiredRefdata()
	{
		return new RefdataType[] { RefdataType.ACCESS_GROUPS };
	}

	/**
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
	{
		mView = inflater.inflate( R.layout.hybrid_status, container, false );
		// Before the data is loaded, the layout is returned with both child slots empty.
		if( !isDataLoaded() )
		{
			return mView;
		}

		// replace removes any fragment already in a slot, so a rebuilt view does not end up with
		// two children in one container.
		final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace( R.id.fragmentStatus, new StatusFragment(), "STATUS" );
		ft.replace( R.id.fragmentDevices, new DevicesFragment(), "DEVICES" );
		ft.commit();

		return mView;
	}

	/**
	 * @see com.jalmerio.ui.BaseFragment#updateView(boolean)
	 */
	@Override
	public void updateView( final boolean reviewDataProperties )
	{
		
	}

}
