/*
 * Round-trips Server rows through the app's database under Robolectric. store fills in a name, a
 * fixed address and a connection date, saves the row with update and returns the object. The tests
 * then read the row back by the id on that object, or ask the database for the last used server.
 */
package com.jalmerio;

import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.serviio.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerDatabaseTest {

	private final JalmeRioDb mDb = App.getInstance().getJalmeRioDb();

	private Server store(String name, Date connected) {
		Server server = new Server();
		server.name = name;
		server.address = "10.0.0.1";
		server.lastConnectedDate = connected;
		mDb.update(server);
		return server;
	}

	@Test
	public void datesAndBooleansReadBackAsWritten() {
		// The trailing 123 milliseconds make the assertion fail if the stored form keeps only
		// whole seconds.
		Date connected = new Date(1700000000123L);
		Server stored = store("A", connected);
		Server read = mDb.getServer(stored.id);
		assertEquals(connected, read.lastConnectedDate);
		// store never sets requiresWifi, so true here comes from the defaults the row is built or
		// read with.
		assertTrue(read.requiresWifi);
		assertTrue(read.haveConnectedSuccessfullyBefore());
	}

	@Test
	public void lastUsedServerIsTheMostRecentlyConnected() {
		// 2001 sorts after 1999 only if the stored text sorts in the order of time.
		store("older", new Date(946684799000L));
		store("newer", new Date(978307200000L));
		// A row with no date is stored as well, so getLastUsedServer must rank it below both dated
		// rows rather than pick it.
		store("never", null);
		assertEquals("newer", mDb.getLastUsedServer().name);
	}

	@Test
	public void aServerNeverConnectedHasNotConnectedBefore() {
		Server read = mDb.getServer(store("never", null).id);
		// A null date reads back as epoch 0, not as null, and that zero is what marks the server
		// as never connected.
		assertEquals(0, read.lastConnectedDate.getTime());
		assertFalse(read.haveConnectedSuccessfullyBefore());
	}
}
