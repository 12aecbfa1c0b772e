/*
 * Resends queued requests when a connectivity broadcast reports an active, connected network. It
 * reads every stored request from the shared request storage and passes each to the request
 * manager. Each request's result callback then removes it from storage, unless it failed with a
 * network error, which leaves it queued for the next connectivity change.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.a.Components;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.NetworkRequest;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.RequestStorage;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

	// Drops the stored request unless it failed with a network error, so it can be retried later
	private static void onRequestResult(RequestStorage storage, NetworkRequest request, Result result) {
		// A failure with any other exception type is also removed, so only network failures remain
		// stored.
		if (!result.isSuccess() && result.getException() instanceof NetworkException) {
			return;
		}
		storage.remove(request.getId());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as no
		// connection.
		boolean hasConnection = info != null && info.isConnected();

		if (!hasConnection) {
			return;
		}
		RequestStorage storage = Components.getRequestStorage();
		List<NetworkRequest> requests = storage.getAll();
		if (requests.isEmpty()) {
			return;
		}
		RequestManager requestManager = NetworkModule.getRequestManager();
		if (requestManager == null) {
			return;
		}
		for (NetworkRequest request : requests) {
			// Each callback captures its own request, so removal targets that request's id.
			requestManager.sendRequest(request, result -> onRequestResult(storage, request, result));
		}
	}
}
