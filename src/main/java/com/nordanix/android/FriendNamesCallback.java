/*
 * Parses a friends response into id and name pairs and stores them twice: as the owner's flat
 * friendData strings and as NUL-terminated char arrays that are passed to native code with event
 * 9. Pair i sits at index 2*i for the id and 2*i+1 for the name. On any exception, native code
 * instead gets event 9 with a count of zero and no data. Either way, a(boolean) clears the owner's
 * pending friendsRequest.
 */
package com.nordanix.android;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendNamesCallback extends com.a.a.m
{
    final FacebookBridge owner;

    FriendNamesCallback(FacebookBridge facebookBridge)
    {
        this.owner = facebookBridge;
    }

    public void a(JSONObject response)
    {
        try
        {
            JSONArray data       = response.getJSONArray("data");
            int     arraySize  = data.length();
            JSONObject friend;
            String  uid;
            String  name;
            char[][]  uidData = null;

            if (FacebookBridge.useTestFriends)
            {
                // Test mode still requires the data array to exist but ignores its contents. It
                // runs 200 rounds over the 25 test entries to produce 5000 pairs, offsetting each
                // id by the round number. For example, round 3, entry 2 becomes pair 77 in slots
                // 154 and 155.
                arraySize   = 5000;
                uidData = new char[arraySize*2][];
                owner.friendData        = new String[arraySize*2];

                for (int i=0; i<200; ++i)
                {
                    for (int y=0; y<25; ++y)
                    {
                        uid  = "" + (FacebookBridge.testFriendUids[y] + i);
                        name = FacebookBridge.testFriendNames[y] + ((i==0) ? "" : ("" + (char)(i+289)));
                        DebugLog.logWarning("uid[" + ((i*25)+y) + "] = " + uid + ", name[" + ((i*25)+y) + "] = " + name);
                        owner.friendData[((i*25)+y)*2 + 0] = uid;
                        owner.friendData[((i*25)+y)*2 + 1] = name;
                        uidData[((i*25)+y)*2 + 0] = GluUtil.stringToCharsNul(uid);
                        uidData[((i*25)+y)*2 + 1] = GluUtil.stringToCharsNul(name);
                    }
                }
            }
            else
            {
                // With no friends, the native array is null while friendData becomes an empty
                // array. friendNames is only refreshed outside test mode.
                uidData = (arraySize <= 0) ? null : new char[arraySize*2][];
                owner.friendData        = new String[arraySize*2];
                owner.friendNames.clear();
                for (int i=0; i<arraySize; ++i)
                {
                    friend     = data.getJSONObject(i);
                    uid  = friend.getString("id");
                    name = friend.getString("name");
                    DebugLog.logWarning("uid[" + i + "] = " + uid + ", name[" + i + "] = " + name);
                    owner.friendData[i*2 + 0] = uid;
                    owner.friendData[i*2 + 1] = name;
                    uidData[i*2 + 0] = GluUtil.stringToCharsNul(uid);
                    uidData[i*2 + 1] = GluUtil.stringToCharsNul(name);

                    owner.friendNames.put(uid, name);
                }
            }

            a(true);
            GluJNI.javaToNativeFacebook(9, arraySize, null, uidData);
        }
        catch (Exception e)
        {
            DebugLog.logException("(JSON?)Exception while parsing friends's names", e);
            a(false);
        }
    }

    public void a(boolean success)
    {
        if(!success)
        {
            GluJNI.javaToNativeFacebook(9, 0, null, (char[][]) null);
        }
        owner.friendsRequest = null;
    }
}
