/*
 * Stand-in for the social network SDK's request/dialog listener (obfuscated com.a.a.m). The SDK
 * answers a request or dialog with a(JSONObject) on success or a(false) when it fails or is refused.
 */
package com.a.a;

import org.json.JSONObject;

public abstract class m
{
	public abstract void a(JSONObject response);

	public abstract void a(boolean success);
}
