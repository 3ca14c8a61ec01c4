package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for the app indexing Thing (see AppIndex): a named page with its URL.
 */
public final class Thing {
	private final String mName;
	private final Uri mUrl;

	private Thing(String name, Uri url) {
		mName = name;
		mUrl = url;
	}

	public static final class Builder {
		private String mName;
		private Uri mUrl;

		public Builder setName(String name) { mName = name; return this; }

		public Builder setUrl(Uri url) { mUrl = url; return this; }

		public Thing build() { return new Thing(mName, mUrl); }
	}
}
