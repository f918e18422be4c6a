package com.fenlalor.brandomania;

import android.app.Activity;

import com.fenlalor.brandomania.manager.GameManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest
{
	@Test
	public void launchLoadsPacksAndOpensLogin() throws Exception
	{
		Activity a = launch();
		assertTrue(a instanceof ActivityLogin);
		assertEquals(10, mgr().levels.size());
		waitFor(() -> mgr().data.latest_version != null);
	}

	@Test
	public void savedSessionOpensMainMenu() throws Exception
	{
		fillGraph();
		click(launch(), R.id.llConnectFB);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Restart: a new process keeps only the stored prefs.
		setStatic(GameManager.class, "instance", null);
		assertTrue(launch() instanceof ActivityMain);
	}
}
