/*
 * Stand-in for the social network SDK's session (com.a.a.*, obfuscated), as used by
 * com.nordanix.android.FacebookBridge and FeedPostHandler. There is no network and no sign-in
 * app: it signs in only the local user a run puts in localUser ({"id":..., "name":...}) and
 * answers from that small local store (localFriends for "me/friends"; published feed dialogs are
 * kept in posts). With no local user every sign-in, request and dialog is refused with a(false).
 * Listeners are answered at once, on the caller's thread.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

public class b
{
	public static JSONObject localUser = null;
	public static JSONArray localFriends = new JSONArray();
	public static Vector posts = new Vector();

	private boolean signedIn = false;

	public b()
	{
	}

	public boolean isSessionValid()
	{
		return signedIn && localUser != null;
	}

	/** Signs the local user in and answers with that user, as a "me" request would; else refuses. */
	public void login(Activity activity, m listener)
	{
		signedIn = (localUser != null);
		if (signedIn)
			listener.a(localUser);
		else
			listener.a(false);
	}

	public void logout()
	{
		signedIn = false;
	}

	/** Graph requests: "me" and "me/friends" ({"data":[...]}); anything else is refused. */
	public void request(String graphPath, m listener)
	{
		try
		{
			if (isSessionValid() && "me".equals(graphPath))
			{
				listener.a(localUser);
				return;
			}
			if (isSessionValid() && "me/friends".equals(graphPath))
			{
				listener.a(new JSONObject().put("data", localFriends));
				return;
			}
		}
		catch (Exception e)
		{
		}
		listener.a(false);
	}

	/** A dialog such as "stream.publish": keeps the parameters and answers with a post id. */
	public void a(Context context, String action, Bundle params, m listener)
	{
		if (!isSessionValid())
		{
			listener.a(false);
			return;
		}
		try
		{
			posts.addElement(params);
			listener.a(new JSONObject().put("post_id", localUser.optString("id") + "_" + posts.size()));
		}
		catch (Exception e)
		{
			listener.a(false);
		}
	}

	/** No sign-in activity is ever started, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
