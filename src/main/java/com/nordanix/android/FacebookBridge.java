/*
 * The game's bridge to the social network SDK (com.a.a.*). Native code drives it through
 * handleEvent (GluJNICallback.facebookEvent); the actions run on the UI thread through GameLet's
 * messages 4-8: sign in (SignInCallback answers with the user), sign out, fetch the friends
 * list (FriendNamesCallback) and publish a feed post or a request post (FeedPostHandler); it also
 * fetches friends' pictures into the fb directory (FriendPicDownloader). Results go back to native
 * code as fb events.
 */
package com.nordanix.android;

import android.os.Handler;

import com.a.a.b;
import com.a.a.m;

import org.json.JSONObject;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class FacebookBridge
{
	public static FacebookBridge instance = null;
	
	/** 0 idle, 5 the last sign-in or post failed, 7 a feed post is being published. */
	public static int state = 0;
	
	/** Where friends' pictures come from: pictureUrl + uid + "/picture?type=" + type. A run may point it elsewhere. */
	public static String pictureUrl = "http://graph.facebook.com/";
	
	/** Makes the friends list 5000 made-up friends built from the 25 below (a load test). */
	public static boolean useTestFriends = false;
	public static long[] testFriendUids = new long[25];
	public static String[] testFriendNames = new String[25];
	
	static
	{
		for (int i = 0; i < 25; i++)
		{
			testFriendUids[i] = 100000001L + i * 1000L;
			testFriendNames[i] = "Test Friend " + (char)('A' + i);
		}
	}
	
	/** Answers the feed dialogs of FeedPostHandler. */
	public static m dialogListener = new m()
	{
		public void a(JSONObject response)
		{
			DebugLog.logWarning("facebook: published " + response);
			state = 0;
		}
		
		public void a(boolean success)
		{
			state = success ? 0 : 5;
		}
	};
	
	// Feed post fields (set by native code, event 6; cleared by FeedPostHandler).
	public String targetId = null;
	public String feedPicture = null;
	public String feedCaption = null;
	public String feedDescription = null;
	public String header = null;
	public String prompt = null;
	public String body = null;
	public String feedLink = null;
	public String feedLinkText = null;
	
	public b client = null;
	/** The sign-in or friends request under way; null when none is. */
	public m userRequest = null;
	public m friendsRequest = null;
	/** Friends as uid, name pairs. */
	public String[] friendData = new String[0];
	public Hashtable friendNames = new Hashtable();
	
	public boolean picLoaderRunning = false;
	/** FriendPicRequests waiting for FriendPicDownloader. */
	public Vector picQueue = new Vector();
	public Handler uiHandler = null;
	public FeedPostHandler feedHandler = null;
	
	public FacebookBridge()
	{
		instance = this;
		client = new b();
		uiHandler = new Handler();
		feedHandler = new FeedPostHandler(this);
	}
	
	/** Called once on the GL thread before native code starts: no sign-in or request is under way. */
	public void initialize()
	{
		state = 0;
		userRequest = null;
		friendsRequest = null;
	}
	
	/**
	 * Native social events. 1-5 run on the UI thread as GameLet messages 4-8; 4, 5 and 8 take the
	 * string (stringBytes, NUL-terminated, or stringChars).
	 * 1 sign in; 2 sign out; 3 fetch the friends list; 4 publish a feed post and 5 a request post
	 * (string: target id, empty for the user's own wall); 6 set a feed field: field 0 picture,
	 * 1 caption, 2 description, 3 header, 4 prompt, 5 body, 6 link, 7 link text, to the string;
	 * 7 answers state; 8 fetch a friend's picture (string: "uid" or "uid_type").
	 */
	public static int handleEvent(int event, int field, byte[] stringBytes, char[] stringChars)
	{
		if (instance == null || GameLet.instance == null)
			return 0;
		
		String text = null;
		if (stringChars != null)
		{
			text = new String(stringChars);
			if (text.indexOf('\0') >= 0)
				text = text.substring(0, text.indexOf('\0'));
		}
		else if (stringBytes != null)
		{
			text = GluUtil.bytesToCString(stringBytes);
		}
		
		if (event >= 1 && event <= 5)
		{
			GameLet.instance.handler.obtainMessage(event + 3, text).sendToTarget();
		}
		else if (event == 6)
		{
			switch (field)
			{
			case 0: instance.feedPicture = text; break;
			case 1: instance.feedCaption = text; break;
			case 2: instance.feedDescription = text; break;
			case 3: instance.header = text; break;
			case 4: instance.prompt = text; break;
			case 5: instance.body = text; break;
			case 6: instance.feedLink = text; break;
			case 7: instance.feedLinkText = text; break;
			default: break;
			}
		}
		else if (event == 7)
		{
			return state;
		}
		else if (event == 8)
		{
			instance.loadPicture(text);
		}
		return 0;
	}
	
	/** Signs in (or, with a valid session, asks for the user again); SignInCallback answers. */
	public void connect()
	{
		if (userRequest != null)
			return;
		state = 0;
		userRequest = new SignInCallback(this);
		if (client.isSessionValid())
			client.request("me", userRequest);
		else
			client.login(GameLet.instance, userRequest);
	}
	
	public void disconnect()
	{
		client.logout();
		friendData = new String[0];
		friendNames.clear();
		state = 0;
	}
	
	/** Fetches the friends list; FriendNamesCallback hands it to native code (fb event 9). */
	public void refresh()
	{
		if (friendsRequest != null)
			return;
		friendsRequest = new FriendNamesCallback(this);
		client.request("me/friends", friendsRequest);
	}
	
	/** Posts the game's market link to the target's wall (FeedPostHandler 1); no target is the user's own wall. */
	public void publish(String target)
	{
		targetId = (target == null || target.length() == 0) ? null : target;
		feedHandler.sendEmptyMessage(1);
	}
	
	/** Posts a request to the target's wall: a message, an image and an action link (FeedPostHandler 2). */
	public void request(String target)
	{
		targetId = (target == null || target.length() == 0) ? null : target;
		feedHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Queues a friend's picture for FriendPicDownloader, which saves it as fb/&lt;uid&gt;.png or .jpg
	 * and then sends fb event 11. A picture saved less than 3 days ago is answered at once.
	 */
	public void loadPicture(String picSpec)
	{
		if (picSpec == null)
			return;
		int sep = picSpec.indexOf('_');
		String uid = (sep < 0) ? picSpec : picSpec.substring(0, sep);
		String type = (sep < 0) ? "square" : picSpec.substring(sep + 1);
		
		long threeDaysAgo = System.currentTimeMillis() - 3 * (24 * 60 * 60 * 1000L);
		if (findCachedPicSuffix(GluUtil.getFbDirPath(), uid, threeDaysAgo) != null)
		{
			uiHandler.post(new FriendPicLoadedRunnable(this));
			return;
		}
		
		synchronized (picQueue)
		{
			picQueue.addElement(new FriendPicRequest(uid, type));
			if (!picLoaderRunning)
			{
				picLoaderRunning = true;
				new Thread(new FriendPicDownloader(this)).start();
			}
		}
	}
	
	/** ".png" or ".jpg" when dir/prefix with that suffix exists and was written at sinceMs or later; else null. */
	public String findCachedPicSuffix(String dir, String prefix, long sinceMs)
	{
		String[] suffixes = {".png", ".jpg"};
		for (int i = 0; i < suffixes.length; i++)
		{
			File f = new File(dir + prefix + suffixes[i]);
			if (f.exists() && f.lastModified() >= sinceMs)
				return suffixes[i];
		}
		return null;
	}
	
	/** Deletes the pictures saved for uid: &lt;uid&gt;.png/.jpg and every &lt;uid&gt;_type file. */
	public void removeOldPics(String dir, String uid)
	{
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			if (name.startsWith(uid + "_") || name.equals(uid + ".png") || name.equals(uid + ".jpg"))
				files[i].delete();
		}
	}
}
