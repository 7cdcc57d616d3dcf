/*
 * Turns a map coordinate into the first Address the platform Geocoder returns, plus a short
 * comma-joined label. The lookup runs on a worker thread and the answer is delivered on the main
 * thread through AppUtils.runOnMainThread. lookup interrupts the previous worker before starting a
 * new one, and resolveAddress checks the interrupt flag before posting, so a superseded request
 * normally stays silent. The callback gets (null, null) when there is no geocoder, when the lookup
 * throws IOException, or when it finds nothing.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import app.util.AppUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AddressResolver {
	interface AddressCallback
	{
		void onResult(Address address, String addressText);
	}

	/**
	 * Stays null when Geocoder.isPresent() is false, and lookup checks for that before starting
	 * any thread.
	 */
	private Geocoder geocoder;
	/**
	 * The newest worker thread, which lookup and resolveAddress both change under this object's
	 * lock.
	 */
	private volatile Thread lookupThread;

	AddressResolver(Context context, String language)
	{
		if (Geocoder.isPresent())
			geocoder = new Geocoder(context, Locale.forLanguageTag(language));
		// else do nothing, address text always returning null
		lookupThread = null;
	}

	/**
	 * Joins, skipping nulls: house number, street (or the feature name when there is no street),
	 * sub-locality and locality. For example "12", "Main St", null, "Town" gives "12, Main St,
	 * Town", and all nulls give an empty string.
	 */
	private String formatAddress(Address address)
	{
		String addressTxt;
		List<String> tokens = new ArrayList<>();

		if (address.getSubThoroughfare() != null)
			tokens.add(address.getSubThoroughfare());

		if (address.getThoroughfare() != null)
			tokens.add(address.getThoroughfare());
		else if (address.getFeatureName() != null)
			tokens.add(address.getFeatureName());

		if (address.getSubLocality() != null)
			tokens.add(address.getSubLocality());

		if (address.getLocality() != null)
			tokens.add(address.getLocality());

		addressTxt = String.join(", ", tokens);

		return addressTxt;
	}

	private static void notifyNoGeocoder(AddressResolver.AddressCallback callback) {
		callback.onResult(null, null);
	}

	private void notifyResult(AddressCallback callback, List<Address> addresses)
	{
		callback.onResult(addresses.get(0), formatAddress(addresses.get(0)));
	}

	private static void notifyFailure(AddressCallback callback)
	{
		callback.onResult(null, null);
	}

	// this is run on thread
	private void resolveAddress(LatLng pos, AddressResolver.AddressCallback callback)
	{
		try {
			List<Address> addresses = geocoder.getFromLocation(pos.latitude, pos.longitude, 1);

			if (addresses != null && addresses.size() > 0)
			{
				// we got some addresses, notify next step if not interrupted
				if (!Thread.interrupted()) {
					synchronized (this) {
						// Clears the field only if no newer lookup has replaced it, so the newer
						// thread's reference survives.
						if (lookupThread == Thread.currentThread())
							lookupThread = null;
					}
					AppUtils.runOnMainThread(() -> notifyResult(callback, addresses));
				}
				return;
			}
		}
		catch (IOException ignored) {}

		// notify result if not interrupted
		if (!Thread.interrupted())
			AppUtils.runOnMainThread(() -> notifyFailure(callback));
	}

	synchronized void lookup(LatLng pos, AddressResolver.AddressCallback callback)
	{
		if (geocoder == null)
		{
			// if geocoder is not present, no way to convert coordinates to address
			AppUtils.runOnMainThread(() -> notifyNoGeocoder(callback));
			return;
		}

		// An interrupted older worker skips its callback if it has not yet reached its interrupt
		// check.
		Thread previousThread = lookupThread;
		if (previousThread != null)
			previousThread.interrupt();

		Runnable runnable = () -> resolveAddress(pos, callback);
		Thread thread = new Thread(runnable);
		thread.start();
		lookupThread = thread;
	}
}
