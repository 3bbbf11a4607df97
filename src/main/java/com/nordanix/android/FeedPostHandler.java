/*
 * Handler that builds a feed post from fields held on the owning FacebookBridge and passes it to
 * the bridge's client together with the shared dialog listener. Message 1 sends the owner's
 * target, picture, caption and description as flat parameters. Message 2 assembles media and
 * action-link tables, converts them to JSON strings and sends those. Both branches set the
 * bridge's static state to 7 first, then clear some of the owner fields they read.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nordanix.android.bugvillage.R;

import java.util.Vector;

class FeedPostHandler extends Handler
{
    final FacebookBridge owner;

    FeedPostHandler(FacebookBridge facebookBridge)
    {
        this.owner = facebookBridge;
    }

    public void handleMessage(Message message)
    {
        if (message.what == 1)
        {
            FacebookBridge.state = 7;
            Bundle params = new Bundle();
            params.putString("target_id",   owner.targetId);
            params.putString("link",        "https://market.android.com/details?id=com.nordanix.android.bugvillage");
            params.putString("picture",     owner.feedPicture);
            params.putString("caption",       owner.feedCaption);
            params.putString("description", owner.feedDescription);
            // The header, prompt and body are only logged and cleared here; none of them is put
            // into the parameters.
            DebugLog.logWarning(
                  "m_header="      + GluUtil.nullToLiteral(owner.header)
                + "\nm_prompt="      + GluUtil.nullToLiteral(owner.prompt)
                + "\nm_body="       + GluUtil.nullToLiteral(owner.body)
                + "\nm_feedCaption=" + GluUtil.nullToLiteral(owner.feedCaption));
            // Message 1 leaves targetId, feedPicture and feedDescription set, so a later message 2
            // can still read them.
            owner.prompt = null;
            owner.header = null;
            owner.body = null;
            owner.feedCaption = null;
            owner.client.a(GameLet.instance, "stream.publish",  params, FacebookBridge.dialogListener);
        }
        else if (message.what == 2)
        {
            FacebookBridge.state = 7;

            ConfigTable    feedAttachment = new ConfigTable();
            String  attachmentHref = "https://market.android.com/details?id=" + GameLet.instance.packageName;
            DebugLog.logWarning("MARKET_URL=" + attachmentHref);
            ConfigTable    mediaObj       = new ConfigTable();
            mediaObj.putString ("type",  "image");
            // Each null owner field falls back to a default: the picture to a fixed icon address,
            // and the link to the store page built from the running package name.
            mediaObj.putString ("src",   (owner.feedPicture == null) ? "http://stage.example/images/icon_114x114.png" : owner.feedPicture);
            mediaObj.putString ("href",  (owner.feedLink == null) ? attachmentHref : owner.feedLink);

            Vector  mediaArray     = new Vector();
            mediaArray.addElement(mediaObj);
            feedAttachment.putList("media", mediaArray);

            ConfigTable    actionLink = new ConfigTable();
            // Without custom link text, the app name string resource is used.
            actionLink.putString("text", (owner.feedLinkText == null) ? GluUtil.getStringResource(R.string.app_name) : owner.feedLinkText);
            actionLink.putString("href", (owner.feedLink == null) ? attachmentHref : owner.feedLink);

            Bundle params = new Bundle();
            params.putString("message",        owner.feedDescription);
            params.putString("target_id",      owner.targetId);
            params.putString("action_links",   GluUtil.mixedHashToJson(actionLink));
            params.putString("attachment",     GluUtil.mixedHashToJson(feedAttachment));

            // These fields are cleared after being copied into params, so the next post starts
            // from nulls; feedCaption is neither read nor cleared in this branch.
            owner.feedDescription = null;
            owner.targetId = null;
            owner.feedLink = null;
            owner.feedLinkText = null;

            owner.feedPicture = null;
            owner.client.a(GameLet.instance, "stream.publish",  params, FacebookBridge.dialogListener);
        }
    }
}
