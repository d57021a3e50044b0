package com.eldador.irishflightinfolib;

public final class BuildConfig {
	
	public final static boolean DEBUG = false;
}
