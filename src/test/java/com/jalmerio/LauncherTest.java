/*
 * Checks the launcher's server list against servers written straight into the app database, with
 * no media server running: two stored servers fill the list and hide the empty view, while none
 * shows it.
 */
package com.jalmerio;

import android.view.View;
import android.widget.ListView;

import com.jalmerio.serviio.Server;
import com.jalmerio.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private static Server server(String name) {
		Server server = new Server();
		server.name = name;
		// Every stored server gets this same address; only the name tells them apart.
		server.address = "10.0.0.1";
		App.getInstance().getJalmeRioDb().update(server);
		return server;
	}

	@Test
	public void listsTheStoredServers() {
		server("Living room");
		server("Attic");
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ListView list = launcher.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Attic, stored second, is adapter item 1.
		assertEquals("Attic", ((Server) list.getAdapter().getItem(1)).name);
		assertEquals(View.GONE, launcher.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void showsTheEmptyViewWithoutServers() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ListView list = launcher.findViewById(android.R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, launcher.findViewById(android.R.id.empty).getVisibility());
	}
}
