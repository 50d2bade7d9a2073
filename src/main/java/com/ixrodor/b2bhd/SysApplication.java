/*
 * Keeps a process-wide registry of live activities so screens can be closed together. Every
 * registered activity goes in one list and some also go in a second list; killExActivities
 * finishes only that second group, while exit finishes every activity and then kills the process.
 */
package com.ixrodor.b2bhd;

import android.app.Activity;
import android.os.Process;

import java.util.LinkedList;
import java.util.List;

/**
 * 界面登记：BaseActivity 创建时登记自己，用来一起关闭界面或退出程序。
 */
public class SysApplication {
	private static SysApplication instance;
	// 所有登记的界面
	private List<Activity> activityList = new LinkedList<Activity>();
	// 回到首页时要关闭的界面
	private List<Activity> exIndexList = new LinkedList<Activity>();

	private SysApplication() {
	}

	/**
	 * The registry is created lazily on the first call, and the synchronized getter keeps two
	 * threads from each creating one.
	 */
	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void addExIndexActivity(Activity activity) {
		exIndexList.add(activity);
	}

	/**
	 * 关闭用 addExIndexActivity 登记的界面
	 */
	public void killExActivities() {
		for (Activity activity : exIndexList) {
			activity.finish();
			// Removing it from activityList as well keeps a later exit from finishing the same
			// activity a second time.
			activityList.remove(activity);
		}
		exIndexList.clear();
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		exIndexList.clear();
		Process.killProcess(Process.myPid());
	}
}
