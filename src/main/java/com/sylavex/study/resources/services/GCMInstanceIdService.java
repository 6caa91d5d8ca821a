/*
 * Whenever Firebase refreshes the instance ID token, passes the current token to DeviceRegistrar
 * for registration, with zero as the second argument.
 */
package com.sylavex.study.resources.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.sync.DeviceRegistrar;

public class GCMInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        new DeviceRegistrar(this).registerToken(FirebaseInstanceId.getInstance().getToken(), 0);
    }
}
