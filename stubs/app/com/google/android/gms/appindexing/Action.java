package com.google.android.gms.appindexing;

/**
 * Stand-in for the app indexing Action (see AppIndex): a schema.org action type, its object and
 * its status.
 */
public final class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	private final String mType;
	private final Thing mObject;
	private final String mStatus;

	private Action(String type, Thing object, String status) {
		mType = type;
		mObject = object;
		mStatus = status;
	}

	public static final class Builder {
		private final String mType;
		private Thing mObject;
		private String mStatus;

		public Builder(String type) { mType = type; }

		public Builder setObject(Thing object) { mObject = object; return this; }

		public Builder setActionStatus(String status) { mStatus = status; return this; }

		public Action build() { return new Action(mType, mObject, mStatus); }
	}
}
