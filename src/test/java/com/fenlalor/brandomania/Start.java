package com.fenlalor.brandomania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.gameserver.GameServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs it as Android would, under Robolectric, with the game's stand-in servers.
 * Launches ActivityIntro, lets it route after its 2 s, prints the screen reached and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		GameServer.start();
		Robolectric.buildActivity(ActivityIntro.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		// The intro routes from a background task.
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen reached: " + screen.getSimpleName());

		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png");
	}
}
