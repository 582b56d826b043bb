/*
 * Keeps a process-wide list of activities in a lazily created singleton so they can be acted on
 * together. Activities join and leave with addActivity and removeActivity. filterMessageUnread
 * tells the home and mine screens to refresh their unread state. exit finishes every listed
 * activity and then kills the process, and loginOut finishes all of them except the home page.
 */
package com.valriro.zhaoshawang.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.valriro.zhaoshawang.act.ActHomePage;
import com.valriro.zhaoshawang.act.mine.ActMainMine;

import java.util.LinkedList;
import java.util.List;

public class ExitManager extends Application {

	/**
	 * The list holds strong references, so an activity stays reachable until removeActivity is
	 * called for it.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitManager instance;

	private ExitManager() {
	}

	// 单例模式中获取唯一的ExitManager实例
	public static ExitManager getInstance() {
		if (null == instance) {
			instance = new ExitManager();
		}
		CustomLog.debug("ExitManager-getInstance", instance.toString());
		return instance;
	}

	public void addActivity(Activity activity) {
		CustomLog.debug("ExitManager-addActivity", activity.toString());
		activityList.add(activity);

		CustomLog.debug("ExitManager-addActivity", "" + activityList.size());
	}

	public void removeActivity(Activity activity) {
		// The contains check makes removing an unlisted activity a no-op; if an activity was added
		// twice, remove drops only the first entry.
		if (activityList.contains(activity)) {
			CustomLog.debug("ExitManager-removeActivity", activity.toString());
			activityList.remove(activity);
		}
		CustomLog.debug("ExitManager-removeActivity", "" + activityList.size());
	}

	public void filterMessageUnread(){
		for (Activity activity : activityList) {
			if(activity instanceof ActHomePage){
				((ActHomePage) activity).setMessageUnread();
			}
			if(activity instanceof ActMainMine){
				((ActMainMine) activity).setMessageUnread();
			}
		}
	}

	// 遍历所有Activity并finish
	public void exit() {
		CustomLog.debug("ExitManager-exit", activityList.size() + "");
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}

		int pid = android.os.Process.myPid();
		if (pid != 0) {
			// The process is killed right after finish is requested, without waiting for any
			// activity to be destroyed.
			android.os.Process.killProcess(pid);
		}

	}

	/**
	 * 注销
	 */
	public void loginOut(Context context) {
		CustomLog.debug("loginOut", activityList.size() + "");
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				// The home page keeps running. Finished activities stay listed until they call
				// removeActivity.
				if (!(activity instanceof ActHomePage)) {
					activity.finish();
				}
			}
		}
	}
}
