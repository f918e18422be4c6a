/*
 * Handles the Play Store install-referrer broadcast by logging the referrer to Flurry as an
 * install-referrer event inside a short session. A referrer containing "=" is parsed as a query
 * string, giving one event parameter per pair. Any other referrer is logged whole under the key
 * referrer.
 */
package com.fenlalor.brandomania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlalor.brandomania.core.Settings;
import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class InstallReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent != null) 
		{
			String referrer = intent.getStringExtra("referrer");
			String action = intent.getAction();

			if ("com.android.vending.INSTALL_REFERRER".equals(action) && referrer != null) 
			{
				FlurryAgent.onStartSession(context, Settings.FlurryAppKey);

				if (referrer.contains("="))
				{
					sendComplexReferer(referrer);
				}
				else 
				{
					sendSimpleReferer(referrer);
				}
				FlurryAgent.onEndSession(context);
			}
		}
	}

	void sendSimpleReferer(String referer)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("referrer", referer);
		FlurryAgent.logEvent("install-referrer", params, false);
	}

	void sendComplexReferer(String referer)
	{
		// The referrer becomes the query of a fixed URI so URLEncodedUtils can split it. For
		// example, "a=1&b=2" gives event keys a and b, and a repeated name keeps its last value.
		// URI.create throws IllegalArgumentException when the text contains characters not allowed
		// in a URI.
		List<NameValuePair> params = URLEncodedUtils.parse(URI.create("http://a.net/?" + referer), "utf8");

		Map<String, String> event = new HashMap<String, String>();
		for (NameValuePair param : params)
			event.put(param.getName(), param.getValue());

		FlurryAgent.logEvent("install-referrer", event, false);
	}
}
