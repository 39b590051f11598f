/*
 * Lets the user create a Serviio server entry or edit an existing one. The "id" extra chooses the
 * path: -1 opens an empty form, and any other value loads that server from the database. Save
 * cleans up the address, checks the address and port, copies the form into the same Server object
 * and writes it with update. Cancel and the home action close the screen without writing anything.
 */
package com.jalmerio.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.serviio.Server;
import com.jalmerio.ui.BaseActivity;

public class EditServiioServerActivity extends BaseActivity
{
	private Button				mButtonSave;
	private Server				mServerDetails;
	private JalmeRioDb		mDb;
	private long				mServerId;

	public static Intent newIntent( Context packageContext )
	{
		// -1 means no stored server, so onCreate builds a fresh Server and titles the screen as
		// new.
		return newIntent( packageContext, -1 );
	}

	private boolean validateFields( final String address, final String port )
	{
		if( !Utility.uriCheckWithErrorToast( getApplicationContext(), address ) ) return false;
		if( !Utility.portCheckWithErrorToast( getApplicationContext(), port ) ) return false;
		return true;
	}

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState, R.layout.activity_edit_server, true );

		// getExtras() assumes the intent has extras; intents built by newIntent always do, because
		// they put "id".
		mServerId = this.getIntent().getExtras().getLong( "id", -1 );
		mDb = App.getInstance().getJalmeRioDb();
		App.getInstance().getAnalyticsClient().sendView( mServerId == -1 ? "Serviio Server New" : "Serviio Server Edit" );

		final EditText editTextName = ((EditText)findViewById( R.id.editTextName ));
		final EditText editTextAddress = ((EditText)findViewById( R.id.editTextAddress ));
		final EditText editTextPort = ((EditText)findViewById( R.id.editTextPort ));
		final CheckBox requireWifi = ((CheckBox)findViewById( R.id.checkBoxRequireWifi ));

		((Button)findViewById( R.id.buttonCancel )).setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( final View v )
			{
				finish();
			}
		} );

		mButtonSave = (Button)findViewById( R.id.buttonSave );
		mButtonSave.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( final View v )
			{
				final String address = editTextAddress.getText().toString().trim().replaceAll( "^https?://", "" ).replaceAll( ":[0-9]+", "" );
				editTextAddress.setText( address );
				final String port = editTextPort.getText().toString().trim();

				if( validateFields( address, port ) )
				{
					mServerDetails.address = address;
					// Runs only after validateFields has accepted the port string.
					mServerDetails.port = Integer.parseInt( port );
					mServerDetails.name = editTextName.getText().toString().trim();
					mServerDetails.requiresWifi = requireWifi.isChecked();

					// The same call stores both new and edited servers, because mServerDetails is
					// either the loaded record or the fresh Server from onCreate.
					mDb.update( mServerDetails );
					EditServiioServerActivity.this.finish();
				}

			}
		} );

		if( mServerId != -1 )
		{
			mServerDetails = mDb.getServer( mServerId );
		}
		// If getServer finds nothing for the id, mServerDetails stays null and the form falls back
		// to the new-server path.
		if( mServerDetails != null )
		{
			getSupportActionBar().setTitle( R.string.view_serviio_server_edit );
			editTextName.setText( mServerDetails.name );
			editTextAddress.setText( mServerDetails.address );
			editTextPort.setText( Integer.toString( mServerDetails.port ) );
			requireWifi.setChecked( mServerDetails.requiresWifi );
		}
		else
		{
			getSupportActionBar().setTitle( R.string.view_serviio_server_new );
			mServerDetails = new Server();
			requireWifi.setChecked( false );
		}
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				// Reports a cancelled result with an empty intent to any caller waiting for one.
				setResult( Activity.RESULT_CANCELED, new Intent() );
				finish();
				return true;
		}
		return super.onOptionsItemSelected( item );
	}

	public static Intent newIntent( final Context packageContext, final int serverID )
	{
		final Intent i = new Intent( packageContext, EditServiioServerActivity.class );
		// stored as long because onCreate reads it with getLong
		i.putExtra( "id", (long)serverID );
		return i;
	}

}
