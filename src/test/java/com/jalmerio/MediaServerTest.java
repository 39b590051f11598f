/*
 * Runs the app's ConfigClient against a MediaServer on the loopback address and checks the connect
 * handshake, a metadata round trip, the server stop and start actions, and a refused licence
 * upload. Each test gets a fresh server from connect, which also asserts the version the server
 * reports, and stop shuts it down after the test.
 */
package com.jalmerio;

import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.Action;
import com.jalmerio.serviio.configuration.model.ActionTypes;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.serviio.configuration.model.MetadataResource;
import com.jalmerio.serviio.configuration.model.ServerResult;
import com.jalmerio.serviio.configuration.model.StatusResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mediaserver.MediaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The media server replacement as the app's own ConfigClient sees it. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
	private MediaServer mediaServer;
	private ConfigClient client;

	@Before
	public void connect() throws Exception {
		// The version given here is the one connect later asserts from the application resource,
		// so the two strings must change together.
		mediaServer = TestSupport.startServer("2.1");
		Server server = new Server();
		server.address = "127.0.0.1";
		server.port = mediaServer.getPort();
		client = new ConfigClient(RuntimeEnvironment.getApplication(), server);
		// Every test relies on this call having succeeded, so the client already holds the
		// application resource and is marked connected.
		ApplicationResource application = client.connect();
		assertEquals("2.1", application.getVersion());
		assertTrue(client.isConnected());
	}

	@After
	public void stop() {
		mediaServer.stop();
	}

	@Test
	public void connectLoadsTheApplication() {
		ApplicationResource application = client.getApplicationResource();
		assertEquals(ApplicationResource.Edition.FREE, application.edition);
		// A required version of 2.0 is accepted against the 2.1 this server reported.
		assertTrue(client.isServerCompatible("2.0"));
	}

	@Test
	public void aPutIsWhatTheNextLoadReturns() throws Exception {
		MetadataResource metadata = client.loadResource(MetadataResource.class);
		metadata.metadataLanguage = "de";
		// Flips the stored flag so the PUT always changes it; null counts as false, so null and
		// false become true and true becomes false.
		metadata.retrieveOriginalTitle = !Boolean.TRUE.equals(metadata.retrieveOriginalTitle);
		assertTrue(client.updateResource(metadata).isSuccessful());
		MetadataResource loaded = client.loadResource(MetadataResource.class);
		assertEquals("de", loaded.metadataLanguage);
		assertEquals(metadata.retrieveOriginalTitle, loaded.retrieveOriginalTitle);
	}

	@Test
	public void startServerActionChangesTheStatus() throws Exception {
		// Stopping first gives a known state, so the later START is seen to turn STOPPED into
		// STARTING instead of finding the server already running.
		assertTrue(client.performAction(new Action(ActionTypes.SERVER_STOP, null)).isSuccessful());
		assertEquals("STOPPED", client.loadResource(StatusResource.class).serverStatus);
		assertTrue(client.performAction(new Action(ActionTypes.SERVER_START, null)).isSuccessful());
		// STARTING is read right after the action; waitFor then polls until the status reports the
		// server as started.
		assertEquals("STARTING", client.loadResource(StatusResource.class).serverStatus);
		TestSupport.waitFor(() -> {
			try {
				return client.loadResource(StatusResource.class).isServerStarted();
			} catch (Exception e) {
				// The polled condition cannot throw a checked exception, so a failed load is
				// rethrown unchecked instead of being counted as not started yet.
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void aLicenceIsRefused() throws Exception {
		ServerResult result = client.uploadLicenceFile("<license>anything</license>");
		assertFalse(result.isSuccessful());
		// The refusal carries a string resource ID rather than text, and the edition is still FREE
		// afterwards.
		assertEquals(R.string.error_invalid_license_file, result.getServerException().getErrorMessageResID());
		assertEquals(ApplicationResource.Edition.FREE, client.loadResource(ApplicationResource.class).edition);
	}
}
