/*
 * Registers a push alias without blocking the UI thread. doInBackground passes the constructor's
 * alias and alias type to PushAgent.addAlias, and any exception it throws is turned into false.
 * onPostExecute then passes the outcome to CustomLog.debug on the UI thread.
 */
package com.valriro.zhaoshawang.utils;

import android.os.AsyncTask;

import com.umeng.message.PushAgent;

public class AddAliasTask extends AsyncTask<Void,Void,Boolean>{
	String alias;
	String aliasType;
	PushAgent mPushAgent;

	public AddAliasTask(PushAgent pushAgent, String aliasString, String aliasTypeString){
		alias = aliasString;
		aliasType = aliasTypeString;
		this.mPushAgent = pushAgent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return mPushAgent.addAlias(alias,aliasType);
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		CustomLog.debug("AddAliasTask","alias was set successfully?Add Alias:"+(result?"Success":"Fail"));
		if (Boolean.TRUE.equals(result)){

		}
	}
}
