package com.jalmerio;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.gms.AnalyticsClient;
import com.jalmerio.gms.GooglePlayServicesUtils;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.RefdataHelper;

import java.util.Date;

import org.ray.upnp.ControlPointExceptionHandler;

/**
 * Main application object holding references to shared clients and the database.
 */
public class App extends Application implements ControlPointExceptionHandler{
	public static final String TAG = "JalmeRio";
	public static final boolean DEBUG = false;
	private static final boolean STRICT_MODE = false;

	private static App sInstance;
	
	private ConfigClient mConfigClient;

	private AnalyticsClient mAnalyticsClient;

	private JalmeRioDb mJalmeRioDb;

	/**
	 * used for indicating if the app is full version or free version based on the digital signature
	 */
	private boolean mDonateVersion;

	/**
	 * Gets global instance of this application
	 * 
	 * @return global instance
	 */
	public static App getInstance() {
		return sInstance;
	}

	/**
	 * Checks if this is the donate version of the app based on the available signature
	 */
	public void doDonateCheck(){

		// Signatures only match when the key package is installed and signed with the same
		// certificate as this app.
		int check = getPackageManager().checkSignatures("com.jalmerio",
				"com.jalmerio.donatekey");
		if (check == PackageManager.SIGNATURE_MATCH) {
			mDonateVersion = true;
		} else {
			mDonateVersion = false;
		}

	}
	

	/**
	 * Gets global instance of {@link AnalyticsClient}.
	 * 
	 * @return global instance
	 */
	public AnalyticsClient getAnalyticsClient() {
		// Created lazily on first use; onCreate relies on this before it finishes.
		if(mAnalyticsClient==null){
			// Initialize analytics client
			mAnalyticsClient =	new AnalyticsClient(App.this);
		}
		return mAnalyticsClient;
	}

	/**
	 * Gets {@link ConfigClient}
	 * 
	 * @return service config client
	 */
	public ConfigClient getConfigClient() {
		return mConfigClient;
	}

	/**
	 * Gets global instance of {@link JalmeRioDb}
	 * 
	 * @return gets global instance of database
	 */
	public JalmeRioDb getJalmeRioDb() {
		// Created lazily on first use and then reused for the rest of the process.
		if(mJalmeRioDb==null){
			mJalmeRioDb = new JalmeRioDb(App.this);
		}
		return mJalmeRioDb;
	}

	/**
	 * Invalidates all data received from Serviio. Call when config client changed
	 * or disconnected.
	 */
	public void invalidateData() {
		// The client is shut down before the reference is dropped, and later calls do nothing once
		// it is null.
		if (mConfigClient != null) {
			mConfigClient.shutdown();
			mConfigClient = null;
		}
	}

	/**
	 * Checks if a connected config client is set.
	 * 
	 * @return true if the config client is set and connected
	 */
	public boolean isConnected() {
		// A client that is set but has since disconnected counts as not connected.
		return mConfigClient != null && mConfigClient.isConnected();
	}

	/**
	 * Returns if this application is donate version or free version based on the signature
	 * 
	 * @return true if this is the donate version
	 */
	public boolean isDonateVersion(){
		return mDonateVersion;
	}

	@Override
	public void onControlPointSearchException(Exception e) {
		CrashHelper.handleSilentException(e);
	}

	/**
	 * Initialization at startup, called once per application lifetime
	 */
	@Override
	public void onCreate() {
		// Set first so code run during startup can reach the instance through getInstance.
		sInstance = this;

		// Initialize crash reporter
		CrashHelper.init(this);

		// determine whether the app is donate version or free version
		doDonateCheck();
		
		// Initialize ReferenceData
		RefdataHelper.init(this);

		// send Android version to analytics
		getAnalyticsClient().setCustomDimension(1, Build.VERSION.SDK_INT);

		// get play services availability information
		String playServicesAvailability = GooglePlayServicesUtils.getGooglePlayServicesAvailability(this);
		
		// get play services version information
		String playServicesVersion = GooglePlayServicesUtils.getGooglePlayServicesVersion(this);

		// send play services availability to analytics
		getAnalyticsClient().setCustomDimension(3, playServicesAvailability);

		// send play services version to analytics
		getAnalyticsClient().setCustomDimension(4, playServicesVersion);

		// Android's base onCreate runs only after all the setup above.
		super.onCreate();
	}

	/**
	 * Sets {@link ConfigClient}.
	 * 
	 * @param configClient connected config client
	 */
	public void setConfigClient(ConfigClient configClient) {
		// Only connected clients are stored, so a client that has just been set is connected when
		// it is stored.
		if (!configClient.isConnected()) {
			throw new IllegalArgumentException("Client is not connected");
		}

		// Any previous client is replaced without shutdown; call invalidateData first to close it.
		mConfigClient = configClient;

		// record Serviio version so that it can be added to any crash report
		String version = mConfigClient.getApplicationResource().getVersion();
		CrashHelper.putExtra("Server version", version);
		getAnalyticsClient().setCustomDimension(2, version);

		// update version and last connection date in database
		Server server = mConfigClient.getServer();
		// The server record keeps the version and connection time from the latest successful
		// connection.
		server.version = version;
		server.lastConnectedDate = new Date();
		getJalmeRioDb().update(server);
	}
}
