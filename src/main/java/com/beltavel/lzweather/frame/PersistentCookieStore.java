package com.beltavel.lzweather.frame;

import android.content.Context;

/**
 * Cookie store kept with the app's context; its cookies would be stored as SerializableCookie.
 */
public class PersistentCookieStore {
	private Context context;

	public PersistentCookieStore(Context context) {
		this.context = context;
	}
}
