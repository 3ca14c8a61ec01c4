package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Stand-in for Google's app indexing API (not served in any version; a Google service that can't
 * be had here). API is a real Play services Api, so GoogleApiClient.Builder.addApi accepts it; its
 * client never connects and reports API_UNAVAILABLE when asked to.
 */
public final class AppIndex {
	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
			new Api.zza<Client, Api.ApiOptions.NoOptions>() {
				@Override
				public Client zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
					return new Client();
				}
			}, new Api.zzc<Client>());

	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	private AppIndex() {}

	/** The client behind API: the indexing service is absent, so every connect fails. */
	static final class Client implements Api.zzb {
		@Override public void zza(GoogleApiClient.zza progress) { progress.zza(new ConnectionResult(ConnectionResult.API_UNAVAILABLE)); }
		@Override public void disconnect() {}
		@Override public boolean isConnected() { return false; }
		@Override public void zza(zzp accountAccessor, Set<Scope> scopes) {}
		@Override public boolean zzmE() { return false; }
		@Override public boolean zznb() { return false; }
		@Override public Intent zznc() { return null; }
		@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
		@Override public IBinder zzoT() { return null; }
	}
}
