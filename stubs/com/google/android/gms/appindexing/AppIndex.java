// Stand-in for Google's App Indexing entry point (play-services-appindexing is not served here). API is a real
// Api of the served play-services-base, so the served GoogleApiClient.Builder takes it: its client stands for the
// indexing service (a host) and connects at once. AppIndexApi answers each view at once, sends nothing.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

public final class AppIndex {

	/** The client the served GoogleApiClient builds for API (Api.zzb is play-services' client interface). */
	static final class IndexingClient implements Api.zzb {
		private final Handler mHandler;
		private volatile boolean mConnected = false;

		IndexingClient(Looper looper) {
			mHandler = new Handler(looper);
		}

		// connect: the service answers on the client's looper
		@Override
		public void zza(final GoogleApiClient.zza callbacks) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mConnected = true;
					callbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
				}
			});
		}

		@Override
		public void disconnect() {
			mConnected = false;
		}

		@Override
		public boolean isConnected() {
			return mConnected;
		}

		// getRemoteService: no remote service behind this client
		@Override
		public void zza(zzp accountAccessor, Set<Scope> scopes) {
		}

		// requiresSignIn
		@Override
		public boolean zzmE() {
			return false;
		}

		// providesSignIn
		@Override
		public boolean zznb() {
			return false;
		}

		// getSignInIntent
		@Override
		public Intent zznc() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
			writer.append(prefix).append("AppIndex stand-in connected=").println(mConnected);
		}

		// getServiceBrokerBinder
		@Override
		public IBinder zzoT() {
			return null;
		}
	}

	private static final Api.zzc<IndexingClient> CLIENT_KEY = new Api.zzc<IndexingClient>();

	private static final Api.zza<IndexingClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new Api.zza<IndexingClient, Api.ApiOptions.NoOptions>() {
		@Override
		public IndexingClient zza(Context context, Looper looper, zzf clientSettings, Api.ApiOptions.NoOptions options,
				GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
			return new IndexingClient(looper);
		}
	};

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

	public static final AppIndexApi AppIndexApi = new AppIndexApi() {
		@Override
		public PendingResult<Status> view(GoogleApiClient apiClient, Activity activity, Uri appIndexingUrl, String title, Uri webUrl, List<?> outLinks) {
			return done();
		}

		@Override
		public PendingResult<Status> viewEnd(GoogleApiClient apiClient, Activity activity, Uri appIndexingUrl) {
			return done();
		}
	};

	private AppIndex() {
	}

	private static PendingResult<Status> done() {
		return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
	}
}
