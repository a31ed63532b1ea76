// Stand-in: Google Play services の GoogleApiClient の代わり(Play services はここでは手に入らない)。
// connect() は GoogleApiAvailability に問い合わせ、onConnected か onConnectionFailed を呼ぶ。
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API argument is ignored, unlike the real builder, which registers the requested API
		 * on the client.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks, failedListener);
		}
	}

	public final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * The callbacks run synchronously inside connect(), whereas the real client returns at once
	 * and connects in the background.
	 */
	public void connect() {
		int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		connected = code == ConnectionResult.SUCCESS;
		if (connected) {
			if (callbacks != null) callbacks.onConnected(null);
		} else if (failedListener != null) {
			failedListener.onConnectionFailed(new ConnectionResult(code));
		}
	}

	public boolean isConnected() {
		return connected;
	}
}
