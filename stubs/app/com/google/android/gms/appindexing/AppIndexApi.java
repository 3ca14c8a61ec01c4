package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the app indexing calls (see AppIndex): nothing is indexed, and each call's result
 * is API_NOT_AVAILABLE at once.
 */
public final class AppIndexApi {
	AppIndexApi() {}

	public PendingResult<Status> start(GoogleApiClient client, Action action) {
		return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_AVAILABLE));
	}

	public PendingResult<Status> end(GoogleApiClient client, Action action) {
		return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_AVAILABLE));
	}
}
