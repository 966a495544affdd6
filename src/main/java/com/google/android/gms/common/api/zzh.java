/*
 * Declares an interface of connection lifecycle calls: begin, connect, a name, handlers for a
 * ConnectionResult with its Api, for connection and for suspension, and a generic method that
 * takes a call and returns that type.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface zzh {
  void zzaV(int value);
  
  void begin();
  
  void connect();
  
  String getName();
  
  void zza(ConnectionResult connectionResult, Api<?> api, int value);
  
  void onConnected(Bundle bundle);
  
  void onConnectionSuspended(int cause);

  <A extends Api.Client, R extends Result, T extends zza.zza_2<R, A>> T zza(T call);
}
