/*
 * Robolectric tests of the guessing screen, each opened through AppTest.game on a pack and a logo.
 * They reach the private key and answer-cell lists by reflection and tap them with touch, which
 * lets the animations finish. Then they check letters, visibility, drawables and the manager's
 * coin, hint and bomb counts. The last test signs in first so that asking friends can post to the
 * Graph.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.android.Graph;
import com.fenlalor.brandomania.util.SettingsGetter.SettingsData.StringValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest
{
	/**
	 * Reads a private list field of ActivityGame by name, so a renamed field fails at run time,
	 * not at compile time.
	 */
	private static List<Button> views(ActivityGame g, String field)
	{
		return ReflectionHelpers.getField(g, field);
	}

	/**
	 * Robolectric records the resource a drawable was created from, which lets the test compare
	 * images by resource id.
	 */
	private static int resId(android.graphics.drawable.Drawable d)
	{
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void wrongAnswersCostCoinsAndRightOneCompletesPack() throws Exception
	{
		// pack 2 has 3 logos; the third ("rexe") completes it
		mgr().setLogoGuessed("us_l2_01", false);
		mgr().setLogoGuessed("us_l2_02", false);
		ActivityGame g = game(1, 2);
		List<Button> keys = views(g, "buttonKey");
		List<Button> cells = views(g, "buttonAnswer");
		// Tapping a key puts its letter into the first empty cell and hides the key; tapping that
		// cell sends the letter back and shows the key again.
		touch(keys.get(0));
		assertEquals("r", text(cells.get(0)));
		assertEquals(View.INVISIBLE, keys.get(0).getVisibility());
		touch(cells.get(0));
		assertEquals("", text(cells.get(0)));
		assertEquals(View.VISIBLE, keys.get(0).getVisibility());

		// Keys 1, 0, 2, 3 give e r x e instead of r e x e: a full but wrong word, which brings up
		// the fail image and a fail background.
		for (int k : new int[] {1, 0, 2, 3}) touch(keys.get(k));
		assertEquals("erxe", text(cells.get(0)) + text(cells.get(1)) + text(cells.get(2)) + text(cells.get(3)));
		ImageView answer = g.findViewById(R.id.imgAnswer);
		assertEquals(R.drawable.fail_back, resId(answer.getDrawable()));
		assertEquals(R.drawable.key_fail, resId(cells.get(2).getBackground()));
		// After the first wrong fill this logo pays 2 coins.
		assertEquals(2, mgr().getCoinsForLogo("us_l2_03"));
		// Clearing the last cell and retyping key 3 refills the same wrong word, twice over.
		for (int i = 0; i < 2; i++)
		{
			touch(cells.get(3));
			touch(keys.get(3));
		}
		// The two extra wrong fills brought the payout from 2 down to 1.
		assertEquals(1, mgr().getCoinsForLogo("us_l2_03"));

		// Clearing every cell returns all letters to their keys, so typing keys 0 to 3 in order
		// spells the answer.
		for (Button c : cells) touch(c);
		for (int k = 0; k < 4; k++) touch(keys.get(k));
		assertTrue(mgr().isLogoGuessed("us_l2_03"));
		assertEquals(1, mgr().getScore());
		// The remaining payout of 1 is what the coin counter now shows.
		assertEquals("1", text(g.findViewById(R.id.txtCoinsCount)));
		assertEquals("3/3", text(g.findViewById(R.id.txtLeverProgress)));
		assertEquals(R.drawable.correct_back, resId(answer.getDrawable()));
		ViewGroup correct = g.findViewById(R.id.alcorrect);
		assertEquals(View.VISIBLE, correct.getVisibility());
		assertEquals(2, correct.getChildCount()); // OK and one coin
		assertEquals("Level 2 completed!", text(dialog().findViewById(R.id.txtMessage)));

		click(g, R.id.btnOk);
		// OK after a completed pack closes the game screen.
		assertTrue(g.isFinishing());
	}

	@Test
	public void hintAndBombUseOneEachAndOfferStoreWhenOut() throws Exception
	{
		ActivityGame g = game(0, 1); // "kozisar"
		Button hint = ReflectionHelpers.getField(g, "btnHint");
		Button bomb = ReflectionHelpers.getField(g, "btnBomb");
		assertTrue(hint.performClick());
		assertEquals(View.VISIBLE, g.findViewById(R.id.txtHint).getVisibility());
		assertEquals(ActivityGame.gameTask.hint, text(g.findViewById(R.id.txtHint)));
		// One use leaves 2 on the hint button and 2 bombs in the manager, so each supply started
		// at 3 here.
		assertEquals("2", text(hint));

		assertTrue(bomb.performClick());
		List<Button> keys = views(g, "buttonKey");
		List<Button> cells = views(g, "buttonAnswer");
		assertEquals("k", text(cells.get(0)));
		assertEquals("r", text(cells.get(6)));
		for (int k = 0; k < 12; k++)
		{
			// Only keys 1 to 5 stay visible, one for each letter still missing (o z i s a); the
			// other seven of the twelve keys were either placed or taken away.
			assertEquals("key " + k, k > 0 && k < 6 ? View.VISIBLE : View.INVISIBLE, keys.get(k).getVisibility());
		}
		assertEquals("2", text(bomb));
		assertEquals(2, mgr().getBombCount());

		// Hints on logos 2 and 3 use up the rest, since the manager keeps the count across game
		// screens.
		for (int i = 2; i < 4; i++)
		{
			assertTrue(((Button) ReflectionHelpers.getField(game(0, i), "btnHint")).performClick());
		}
		assertEquals(0, mgr().getHintCount());
		g = game(0, 4);
		assertTrue(((Button) ReflectionHelpers.getField(g, "btnHint")).performClick());
		// With no hints left, the click opens a dialog whose button leads to the store.
		assertEquals(g.getString(R.string.outofhints), text(dialog().findViewById(R.id.txtMessage)));
		assertTrue(dialog().findViewById(R.id.btnUnlock).performClick());
		assertEquals(ActivityStore.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shuffleMovesKeysOverTheSameSlots() throws Exception
	{
		ActivityGame g = game(0, 0);
		List<Button> keys = views(g, "buttonKey");
		List<String> before = new ArrayList<String>();
		for (Button k : keys)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) k.getLayoutParams();
			before.add(lp.x + "," + lp.y);
		}
		assertTrue(g.findViewById(R.id.imgShuffle).performClick());
		// The keys move with an animation, so positions are read only after settle has run it.
		settle();
		List<String> after = new ArrayList<String>();
		for (Button k : keys)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) k.getLayoutParams();
			after.add(lp.x + "," + lp.y);
		}
		// The order of positions changes, but sorted they are the same set, so keys only trade
		// places.
		assertNotEquals(before, after);
		Collections.sort(before);
		Collections.sort(after);
		assertEquals(before, after);
	}

	@Test
	public void askFriendsPostsLogoToFacebook() throws Exception
	{
		fillGraph();
		Activity login = launch();
		click(login, R.id.llConnectFB);
		// The question text comes with the settings after sign-in; waiting for it makes the post
		// carry it.
		waitFor(() -> mgr().data.getValueString(StringValue.STR_VALUE_ask_text) != null);
		ActivityGame g = game(1, 0);
		click(g, R.id.btnAskFrends);
		// The upload runs in an AsyncTask, so the test polls the Graph until the post shows up.
		waitFor(() -> !Graph.getPosts().isEmpty());
		Graph.Post post = Graph.getPosts().get(0);
		assertEquals("p1", post.from);
		assertEquals("me/photos", post.path);
		assertTrue(post.params.getByteArray("picture").length > 0);
		assertEquals("Can you help me guess this logo?", post.params.getString("message"));
	}
}
