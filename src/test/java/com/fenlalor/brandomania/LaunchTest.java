package com.fenlalor.brandomania;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.*;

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
}
