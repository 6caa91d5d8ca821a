package com.sylavex.study.resources.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class GCMInstanceIdService extends FirebaseInstanceIdService {}
