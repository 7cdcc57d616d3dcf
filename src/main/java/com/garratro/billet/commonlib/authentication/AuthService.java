/*
 * Bound Android service that creates a TransportAccountAuthenticator when it starts and hands that
 * object's binder to every client that binds.
 */
package com.garratro.billet.commonlib.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garratro.billet.commonlib.transport.retrofit.TransportAccountAuthenticator;

public class AuthService extends Service {
  private TransportAccountAuthenticator transport;

  @Override
  public IBinder onBind(Intent intent) {
    // onCreate runs before onBind, so transport is already set here.
    return transport.getIBinder();
  }

  @Override
  public void onCreate() {
    transport = new TransportAccountAuthenticator(this);
  }
}
