/*
 * Robolectric tests of start-up routing from the intro screen. A first launch lands on login with
 * every pack loaded, and a saved Facebook session skips login. Recreating the intro during its
 * delay still routes exactly once.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenlalor.brandomania.manager.GameManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest
{
	@Test
	public void launchLoadsPacksAndOpensLogin() throws Exception
	{
		Activity a = launch();
		assertTrue(a instanceof ActivityLogin);
		// The intro loads the ten packs before routing; the settings arrive later, in the
		// background, so the test waits for them.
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

	@Test
	public void rotatingDuringTheDelayRoutesOnce() throws Exception
	{
		// recreate builds a second intro inside the 2 s delay, so two instances could each try to
		// route.
		Robolectric.buildActivity(ActivityIntro.class).setup().recreate();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(next() instanceof ActivityLogin);
		// routing tasks run one after another: once this one has run, none is left
		FutureTask<Void> drained = new FutureTask<Void>(() -> null);
		// AsyncTask.execute(Runnable) uses the serial executor, so this finishes only after every
		// task queued before it.
		AsyncTask.execute(drained);
		drained.get(10, TimeUnit.SECONDS);
		assertNull(started());
	}
}
