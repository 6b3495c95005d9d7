/*
 * Application subclass whose onCreate calls init, an empty method, so startup adds no extra work.
 */
package com.orange.org_player_new_alone123;

import android.app.Application;

/**
 * 
 * 自定义的Application
 */
public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public void init() {
	}
}
