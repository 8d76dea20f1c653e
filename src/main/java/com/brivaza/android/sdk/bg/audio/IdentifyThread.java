/*
 * Fetches authorization info for the client id and secret on a background thread and, on success,
 * shows it in a confirmation dialog. The dialog text joins the result's header, the line
 * "Authorization : " and each item's name and value. OK hands the credentials and the control's
 * clientKey to AuthClickListener, which starts RegisterThread. Cancelling goes through
 * AuthCancelListener. Any failure while fetching or reading the result posts code 8 to the
 * control's handler instead.
 */
package com.brivaza.android.sdk.bg.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.auth.AuthInfoFetcher;
import com.brivaza.android.sdk.auth.AuthInfoResult;
import com.brivaza.android.sdk.auth.AuthItem;

import java.util.ArrayList;

final class IdentifyThread extends Thread
{
	final BG1Control control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;

	IdentifyThread(BG1Control paramBG1Control, String paramString1, String paramString2, Context paramContext)
	{
		this.control = paramBG1Control;
		this.clientId = paramString1;
		this.clientSecret = paramString2;
		this.context = paramContext;
	}

	@Override
	public final void run()
	{
		// The key is read once at the start, so the OK action uses the key in effect when this
		// thread began.
		String str1 = this.control.clientKey;
		AuthInfoFetcher localAuthInfoFetcher = new AuthInfoFetcher(this.control.context);
		Object localObject1 = null;
		String str3 = "";
		try
		{
			AuthInfoResult localAuthInfoResult = localAuthInfoFetcher.fetchAuthInfo(this.clientId, this.clientSecret);
			localObject1 = localAuthInfoResult;
			ArrayList<AuthItem> localArrayList;
			if ((localArrayList = ((AuthInfoResult)localAuthInfoResult).getItems()).size() > 0 && localArrayList != null)
			{
				int i = 0;
				while (i < localArrayList.size())
				{
					AuthItem localAuthItem = (AuthItem)localArrayList.get(i);
					StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(str3));
					// Each item appends "name:\nvalue\n", so items (a, 1) and (b, 2) give
					// "a:\n1\nb:\n2\n".
					str3 = localStringBuilder1.append(localAuthItem.getName()).append(":\n").append(localAuthItem.getValue()).append("\n").toString();
					i += 1;
				}
			}
			StringBuilder localStringBuilder2 = new StringBuilder(String.valueOf(((AuthInfoResult)localAuthInfoResult).getHeader()));
			str3 = localStringBuilder2.append("Authorization : \n").append(str3).toString();
		}
		catch (Exception localException)
		{
			Message localMessage;
			(localMessage = new Message()).what = 8;
			this.control.handler.sendMessage(localMessage);
			BG1Control.resetBusy(this.control, false);
			// localObject1 was already set before the items were read, so it is reset here;
			// otherwise a failure while reading items would still show a dialog.
			localObject1 = null;
		}
		// Without a fetched and read result there is no dialog to show
		if (localObject1 == null)
			return;
		// Building an AlertDialog here needs a Looper on this worker thread, and loop() then
		// blocks while it dispatches the dialog's events.
		Looper.prepare();
		new AlertDialog.Builder(this.context).setTitle(((AuthInfoResult)localObject1).getTitle()).setMessage(str3).setPositiveButton("OK", new AuthClickListener(this, this.clientId, this.clientSecret, str1)).setOnCancelListener(new AuthCancelListener(this)).show();
		Looper.loop();
	}
}
