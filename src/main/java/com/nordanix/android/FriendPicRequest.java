/*
 * One queued friend-picture download of FacebookBridge: whose picture (uid) and which size
 * (picType, the graph "type": square, small, normal or large).
 */
package com.nordanix.android;

class FriendPicRequest
{
	String uid;
	String picType;
	
	FriendPicRequest(String uid, String picType)
	{
		this.uid = uid;
		this.picType = picType;
	}
}
