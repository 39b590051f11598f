/*
 * Shows the state of the connected Serviio server and its media library, with buttons to update
 * the library and to start or stop the server. onCreateView binds the views, tags each action
 * button with its ActionTypes and routes all three through one listener to doPOSTAction. When data
 * is loaded it also fills in the server title and subtitle and calls updateView. updateView reads
 * the status, library status and application resources from the config client. It sets visibility,
 * text, colours and button states from the server version, licence and state. Unless
 * MainActivity's blockStatusAutoUpdate is set, it also starts or stops MainActivity's periodic
 * status refresh.
 */
package com.jalmerio.ui.status;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.model.ActionTypes;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.serviio.configuration.model.LibraryStatusResource;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.BaseFragment;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.ServerUpdateAvailableDialogFragment;
import com.jalmerio.ui.advanced.LicenseInfoActivity;

public class StatusFragment extends BaseFragment implements BaseFragment.RequiresData
{
	@BindView( R.id.textViewServerTitle )
	public TextView			mTextViewServerName;
	@BindView( R.id.textViewServerSubtitle )
	public TextView			mTextViewServerAddress;
	@BindView( R.id.textViewServerStatus )
	public TextView			mTextViewServerStatus;
	@BindView( R.id.textViewServerVersion )
	public TextView			mTextViewServerVersion;
	@BindView( R.id.textViewTotalAudioFiles )
	public TextView			mTextViewTotalAudioFiles;
	@BindView( R.id.textViewTotalImageFiles )
	public TextView			mTextViewTotalImageFiles;
	@BindView( R.id.textViewTotalVideoFiles )
	public TextView			mTextViewTotalVideoFiles;
	@BindView( R.id.layoutLibraryStatusExtended )
	public View				mLayoutLibraryStatusExtended;
	@BindView( R.id.textViewNewFilesCheck )
	public TextView			mTextViewCheckingForNewFiles;
	@BindView( R.id.textViewUpdatedFilesCheck )
	public TextView			mTextViewCheckingForUpdates;
	@BindView( R.id.textViewNewFiles )
	public TextView			mTextViewNewFilesCount;
	@BindView( R.id.layoutLastFiledAdded )
	public View				mLayoutLastFileAdded;
	@BindView( R.id.statusLastFileAddedText )
	public TextView			mTextViewLastFileAdded;
	@BindView( R.id.layoutServerLicence )
	public View				mLayoutServerLicence;
	@BindView( R.id.layoutLatestServerVersion)
	public View				mLayoutLatestServerVersion;
	@BindView( R.id.textViewLatestServerVersion)
	public TextView			mTextViewServerUpdateVersion;
	
	@BindView( R.id.textViewServerLicenceStatus )
	public TextView			mTextViewServerLicenceStatus;
	@BindView( R.id.textViewServerLicenceType )
	public TextView			mTextViewServerLicenceType;
	@BindView( R.id.imageViewServerLicenceInfo )
	public ImageView		mImageViewServerLicenceInfo;
	@BindView( R.id.buttonUpdateLibrary )
	public Button			mButtonUpdateLibrary;
	@BindView( R.id.buttonServerStop )
	public Button			mButtonStopService;
	@BindView( R.id.buttonServerStart )
	public Button			mButtonStartService;

	/**
	 * -1 marks the colour as not yet read; it is read once from the theme and kept while this
	 * fragment instance lives. As an ARGB int, -1 is opaque white, so a white primary text colour
	 * is simply read again on each view creation.
	 */
	private int				mDefaultTextColor	= -1;

	@Override
	public ResourceType[] getRequiredData()
	{
		return new ResourceType[] { ResourceType.STATUS, ResourceType.LIBRARY_STATUS };
	}

	/**
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
	{
		final View mView = inflater.inflate( R.layout.status, container, false );
		ButterKnife.bind( this, mView );
		// Clear the block so that 'updateView' may start or stop the status auto-update task again.
		((MainActivity)getActivity()).blockStatusAutoUpdate = false;

		// The tag carries the action, so a single shared listener can serve all three buttons.
		mButtonUpdateLibrary.setTag( ActionTypes.UPDATE_LIBRARY );
		mButtonUpdateLibrary.setOnClickListener( mActionButtonClickListener );

		mButtonStopService.setTag( ActionTypes.SERVER_STOP );
		mButtonStopService.setOnClickListener( mActionButtonClickListener );

		mButtonStartService.setTag( ActionTypes.SERVER_START );
		mButtonStartService.setOnClickListener( mActionButtonClickListener );

		if( mDefaultTextColor == -1 )
		{
			final TypedArray a = getActivity().getTheme().obtainStyledAttributes( new int[] { android.R.attr.textColorPrimary } );
			// Falls back to black if the theme attribute does not resolve; recycle hands the
			// TypedArray back right after the read.
			mDefaultTextColor = a.getColor( 0, Color.BLACK );
			a.recycle();
		}

		if( isDataLoaded() )
		{
			final Server server = mApp.getConfigClient().getServer();
			final String title = server.getTitle();
			mTextViewServerName.setText( title );

			final String subTitle = server.getSubtitle();
			// With a null subtitle, the address view keeps whatever text the layout gives it.
			if( subTitle != null )
			{
				mTextViewServerAddress.setText( subTitle );
			}
			updateView( false );
		}
		return mView;
	}

	/**
	 * Built as a field initializer, so it already exists when onCreateView attaches it to the
	 * buttons.
	 */
	private final View.OnClickListener	mActionButtonClickListener	= new View.OnClickListener()
																{
																	@Override
																	public void onClick( final View v )
																	{
																		final ActionTypes action = (ActionTypes)v.getTag();
																		doPOSTAction( action );
																	}
																};

	/**
	 * @see com.jalmerio.ui.BaseFragment#updateView(boolean)
	 */
	@Override
	public void updateView( final boolean isLiveUpdate )
	{
		final MainActivity mainActivity = (MainActivity)getActivity();
		// updateView can run after the fragment has left its activity, for example from a live
		// update; without an activity there is nothing to draw into.
		if( mainActivity == null || mainActivity.isFinishing() )
		{
			return;
		}

		final StatusResource status = mConfigClient.getResource( StatusResource.class );
		final LibraryStatusResource libraryStatus = mConfigClient.getResource( LibraryStatusResource.class );
		final ApplicationResource application = mConfigClient.getApplicationResource();

		// Both resources are needed; if either is missing, the views keep their previous contents.
		if( status == null || libraryStatus == null )
		{
			return;
		}

		// A PRO edition counts as a Pro licence only on servers that are compatible with version
		// 1.0.
		final boolean isProLicense = application.isServerCompatible( "1.0" ) && application.edition == ApplicationResource.Edition.PRO;

		mTextViewServerVersion.setText( application.getVersion() );
		// The update row is shown only when a newer version is reported, and tapping it opens a
		// dialog built from the same ApplicationResource.
		if( application.updateVersionAvailable != null)
		{
			mLayoutLatestServerVersion.setVisibility( View.VISIBLE );
			mTextViewServerUpdateVersion.setText( application.updateVersionAvailable );
			mLayoutLatestServerVersion.setOnClickListener( new View.OnClickListener()
			{
				
				@Override
				public void onClick( final View v )
				{
					if( getActivity() != null && !getActivity().isFinishing() )
					{
						final ServerUpdateAvailableDialogFragment newFragment = ServerUpdateAvailableDialogFragment.newInstance( application );
						newFragment.show( getActivity().getSupportFragmentManager(), "ServerUpdateAvailableDialogFragment" );
					}
				}
			} );
		}
		else
		{
			mLayoutLatestServerVersion.setVisibility( View.GONE );
		}
		
		// Only a Pro trial shows licence details; every other case hides the licence row.
		if( isProLicense && application.license.isTrialLicense() )
		{
			// The warning colour applies at three days or fewer: 3 days left turns orange, 4 days
			// left uses the default colour.
			if( application.license.getDaysLeft() <= 3 )
			{
				mTextViewServerLicenceStatus.setTextColor( getResources().getColor( R.color.orange_warning ) );
			}
			else
			{
				mTextViewServerLicenceStatus.setTextColor( mDefaultTextColor );
			}
			mTextViewServerLicenceStatus.setText( application.license.getFormattedTimeRemaining( getActivity() ) );

			mImageViewServerLicenceInfo.setOnClickListener( new View.OnClickListener()
			{
				
				@Override
				public void onClick( final View v )
				{
					if( getActivity() != null && !getActivity().isFinishing() )
					{
						getActivity().startActivityForResult( new Intent( getActivity(), LicenseInfoActivity.class ), Constants.REQUEST_CODE_EDIT_ACTIVITY );
					}
				}
			} );
			
			final ApplicationResource.License.LicenseType licenseType = application.license.type;
			// Only EVALUATION and BETA set a type label; other types leave the view's text as it
			// was.
			if ( licenseType == ApplicationResource.License.LicenseType.EVALUATION ) 
			{
				mTextViewServerLicenceType.setText( R.string.serviio_license_type_evaluation );
			}
			else if ( licenseType == ApplicationResource.License.LicenseType.BETA ) 
			{
				mTextViewServerLicenceType.setText( R.string.serviio_license_type_beta );
			}
		}
		else
		{
			mLayoutServerLicence.setVisibility( View.GONE );
		}

		
		
		// Calling equals on the literal handles a null serverStatus, which falls through to the
		// starting branch.
		if( "STARTED".equals( status.serverStatus ) )
		{
			mTextViewServerStatus.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_green, 0, 0, 0 );
			mTextViewServerStatus.setText( R.string.started );
			mButtonStartService.setEnabled( false );
			mButtonStopService.setEnabled( true );
		}
		else if( "STOPPED".equals( status.serverStatus ) )
		{
			mTextViewServerStatus.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_red, 0, 0, 0 );
			mTextViewServerStatus.setText( R.string.stopped );
			mButtonStartService.setEnabled( true );
			mButtonStopService.setEnabled( false );
		}
		else
		// any other status is shown as starting
		{
			mTextViewServerStatus.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_orange, 0, 0, 0 );
			mTextViewServerStatus.setText( R.string.starting );
			// Both buttons are disabled in this in-between state, so neither start nor stop can be
			// sent.
			mButtonStartService.setEnabled( false );
			mButtonStopService.setEnabled( false );
		}

		// Servers older than 1.5 report the two checker flags; from 1.5 on, the parent rows of
		// both labels are hidden.
		if( !application.isServerCompatible( "1.5" ) )
		{
			if( libraryStatus.libraryAdditionsCheckerRunning )
			{
				mTextViewCheckingForNewFiles.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_green, 0, 0, 0 );
				mTextViewCheckingForNewFiles.setText( R.string.running );
			}
			else
			{
				mTextViewCheckingForNewFiles.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_red, 0, 0, 0 );
				mTextViewCheckingForNewFiles.setText( R.string.not_running );
			}

			if( libraryStatus.libraryUpdatesCheckerRunning )
			{
				mTextViewCheckingForUpdates.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_green, 0, 0, 0 );
				mTextViewCheckingForUpdates.setText( R.string.running );
			}
			else
			{
				mTextViewCheckingForUpdates.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_red, 0, 0, 0 );
				mTextViewCheckingForUpdates.setText( R.string.not_running );
			}
		}
		else
		{
			((View)mTextViewCheckingForNewFiles.getParent()).setVisibility( View.GONE );
			((View)mTextViewCheckingForUpdates.getParent()).setVisibility( View.GONE );
		}

		// Totals per media type are shown only for servers compatible with 1.6; older servers hide
		// the whole extended block.
		if( application.isServerCompatible( "1.6" ) )
		{
			mTextViewTotalAudioFiles.setText( Integer.toString( libraryStatus.totalAudioFiles ) );
			mTextViewTotalImageFiles.setText( Integer.toString( libraryStatus.totalImageFiles ) );
			mTextViewTotalVideoFiles.setText( Integer.toString( libraryStatus.totalVideoFiles ) );
		}
		else
		{
			mLayoutLibraryStatusExtended.setVisibility( View.GONE );
		}

		final String newFilesCount = Integer.toString( libraryStatus.numberOfAddedFiles );
		mTextViewNewFilesCount.setText( newFilesCount );

		// When there is no last-added file name, the row is hidden rather than shown empty.
		if( libraryStatus.getLastAddedFileDisplayName() == null )
		{
			mLayoutLastFileAdded.setVisibility( View.GONE );
		}
		else
		{
			mLayoutLastFileAdded.setVisibility( View.VISIBLE );
			mTextViewLastFileAdded.setText( libraryStatus.getLastAddedFileDisplayName() );
		}

		// While blocked, the refresh task is neither started nor stopped; onCreateView clears the
		// block.
		if( !mainActivity.blockStatusAutoUpdate )
		{
			// Refreshing continues while the status is "STARTING" or either library checker is
			// running. For example, "STARTED" with both checkers idle stops the task.
			if( !"STARTING".equals( status.serverStatus ) && !libraryStatus.libraryAdditionsCheckerRunning && !libraryStatus.libraryUpdatesCheckerRunning )
			{
				mainActivity.stopStatusAutoUpdateTask();
			}
			else
			{
				mainActivity.startStatusAutoUpdateTask();
			}
		}
	}
}
