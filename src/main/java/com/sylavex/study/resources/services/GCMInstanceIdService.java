package com.sylavex.study.resources.services;

import c.g.d.n.o;

public class GCMInstanceIdService extends o {}
