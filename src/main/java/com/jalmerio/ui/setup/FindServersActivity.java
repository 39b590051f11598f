/*
 * Finds servers on the local network through a UPnP control point and lets the user pick one to
 * save. On first creation it adds a ControlPointFragment with no UI, with autoSearch on and a
 * fixed tag. This activity receives that fragment's callbacks as ControlPointListener: each device
 * that Server.isDeviceAServer accepts is appended to mServers, which the adapter shows. Tapping a
 * row stores that Server and closes the screen. The manual setup button opens
 * EditServiioServerActivity for a new server instead. Search-state changes rebuild the options
 * menu so the refresh item shows progress, and refresh looks up the fragment by its tag to start
 * another search.
 */
package com.jalmerio.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.serviio.Server;
import com.jalmerio.ui.BaseActivity;
import com.jalmerio.ui.ServerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.ray.upnp.ControlPointFragment;
import org.ray.upnp.ControlPointListener;
import org.ray.upnp.Device;

public class FindServersActivity extends BaseActivity implements ControlPointListener
{
	/*************************************************************************
	 * FIELDS
	 *************************************************************************/
	@BindView( android.R.id.list )
	public ListView					mList;
	@BindView( android.R.id.empty )
	public View						mEmptyView;
	@BindView( R.id.buttonCancel )
	public Button					mButtonCancel;
	@BindView( R.id.buttonSave )
	public Button					mButtonManualSetup;
	private ServerArrayAdapter		mAdapter;
	/**
	 * The list object handed to ServerArrayAdapter; onDeviceAdd appends to it in place and then
	 * notifies the adapter.
	 */
	private List<Server>			mServers;
	private JalmeRioDb			mDb;
	/**
	 * Read by onCreateOptionsMenu to decide whether the refresh item shows a spinner.
	 */
	private boolean					mIsSearching;

	/*************************************************************************
	 * CONSTRUCTOR
	 *************************************************************************/
	public FindServersActivity()
	{
		mServers = new ArrayList<>();
		mIsSearching = false;
	}

	/*************************************************************************
	 * LIFECYCLE
	 *************************************************************************/
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState, R.layout.activity_find_servers, true );
		ButterKnife.bind( this );

		// Adds the fragment only on a fresh start; after recreation the fragment manager restores
		// the existing one under the same tag, so adding it again would start a second control
		// point.
		if( savedInstanceState == null )
		{
			final FragmentManager fm = this.getSupportFragmentManager();

			final Bundle args = new Bundle();
			args.putBoolean( "autoSearch", true );
			final ControlPointFragment controlPointFragment = new ControlPointFragment();
			controlPointFragment.setArguments( args );
			// This tag must match the one used in onOptionsItemSelected to find the fragment for a
			// refresh.
			fm.beginTransaction().add( controlPointFragment, "SSDP:FindServerSSDPFragment" ).commit();
		}
		mDb = App.getInstance().getJalmeRioDb();

		mList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
			{
				// The Server is read from the row view's tag rather than looked up by position.
				final Server server = (Server)view.getTag();
				mDb.update( server );
				FindServersActivity.this.finish();
			}
		} );

		mList.setEmptyView( mEmptyView );
		mAdapter = new ServerArrayAdapter( this, mServers, true );
		mList.setAdapter( mAdapter );

		mButtonCancel.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( final View v )
			{
				finish();
			}
		} );
		// The layout's save button is reused here and relabelled as manual setup.
		mButtonManualSetup.setText( R.string.manual_setup );
		mButtonManualSetup.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( final View v )
			{
				final Intent newServerIntent = EditServiioServerActivity.newIntent( FindServersActivity.this );
				FindServersActivity.this.startActivity( newServerIntent );
				// Closes discovery so it does not stay beneath the editor.
				FindServersActivity.this.finish();
			}
		} );
	}

	/*************************************************************************
	 * OVERRIDES 
	 *************************************************************************/
	@Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		getMenuInflater().inflate( R.menu.menu_find_server, menu );
		if( mIsSearching )
		{
			// While a search runs, the refresh item's action view is replaced by an indeterminate
			// progress layout.
			menu.findItem( R.id.menu_item_refresh ).setActionView( R.layout.action_bar_indeterminate_progress );
		}
		return true;
	}

	/*************************************************************************
	 * ControlPointListener
	 *************************************************************************/
	@Override
	public void onDeviceAdd( final Device device )
	{
		if( Server.isDeviceAServer( device ) )
		{
			mServers.add( new Server( device ) );
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSearchStateChanged( final boolean inSearch )
	{
		mIsSearching = inSearch;
		// Makes the menu be rebuilt, so onCreateOptionsMenu reads the new mIsSearching value.
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * @see org.ray.upnp.ControlPointListener#onDeviceRemove(org.ray.upnp.Device)
	 */
	@Override
	public void onDeviceRemove( final Device device )
	{
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_item_refresh:
				final ControlPointFragment fragment = (ControlPointFragment)getSupportFragmentManager().findFragmentByTag( "SSDP:FindServerSSDPFragment" );
				// The fragment can be missing, in which case refresh does nothing.
				if( null != fragment )
				{
					fragment.asyncSearch();
				}
				return true;
		}
		return super.onOptionsItemSelected( item );
	}
}
