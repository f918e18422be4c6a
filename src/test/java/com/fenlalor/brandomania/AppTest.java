package com.fenlalor.brandomania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.gameserver.GameServer;
import com.facebook.android.Graph;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.util.WorkerThread;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, from ActivityIntro, with the stand-ins reset before each test
 * (the app's singletons outlive one test in the same JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@Before
	public void resetApp() throws Exception
	{
		setStatic(GameManager.class, "instance", null);
		setStatic(SoundManager.class, "instance", null);
		setStatic(WorkerThread.class, "instance", null);
		setStatic(ActivityBase.class, "admobView", null);
		setStatic(TapjoyConnect.class, "instance", null);
		setStatic(TapjoyConnect.class, "points", 0);
		Graph.reset();
		GameServer.start();
		GameServer.reset();
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static GameManager mgr()
	{
		return GameManager.getGameManager(RuntimeEnvironment.getApplication());
	}

	/** Puts a player with two friends into the Facebook stand-in; "p1" signs in. */
	static void fillGraph()
	{
		Graph.addPlayer("p1", "Pat Player", "http://www.game-settings.example/settings/banner.png");
		Graph.addPlayer("f1", "Ann Lee Ross", "http://www.game-settings.example/settings/banner.png");
		Graph.addPlayer("f2", "Bob", "http://www.game-settings.example/settings/banner.png");
		Graph.addFriends("p1", "f1");
		Graph.addFriends("p1", "f2");
		Graph.setScore("f1", 50);
		Graph.setCurrentPlayer("p1");
	}

	/** Launches the app and lets the intro route after its 2 s; returns the screen it reaches. */
	static Activity launch() throws Exception
	{
		Robolectric.buildActivity(ActivityIntro.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return next();
	}

	/** Opens a screen directly, with the packs loaded as the intro loads them. */
	static <T extends Activity> T open(Class<T> c)
	{
		GameManager m = mgr();
		m.getRegionList().setSelectedIndex(m.getRegionList().getSelectedIndex());
		m.loadLevels();
		T a = Robolectric.buildActivity(c).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Opens the game on a logo as the pack screen does. */
	static ActivityGame game(int pack, int logo)
	{
		ActivityGame.packId = pack;
		ActivityGame.gameTask = mgr().getLevels().get(pack).logos.get(logo);
		return open(ActivityGame.class);
	}

	/** The activity the app asked for last, not started. */
	static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(View v)
	{
		return ((TextView) v).getText().toString();
	}

	static String text(View parent, int id)
	{
		return text(parent.findViewById(id));
	}

	static String text(Activity a, int id)
	{
		return text(a.findViewById(id));
	}

	/** Starts the activity the app asked for last (waiting for background routing), as Android would. */
	static Activity next() throws Exception
	{
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++)
		{
			ShadowLooper.idleMainLooper();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) Thread.sleep(20);
		}
		assertNotNull("no activity started", intent);
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Runs the main looper until the condition holds, giving background work up to 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			ShadowLooper.idleMainLooper();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** Runs every pending main-looper task, animations included (they take a few hundred ms). */
	static void settle()
	{
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void click(Activity a, int id)
	{
		assertTrue(a.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	static void touch(View v)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		settle();
	}

	static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}
}
