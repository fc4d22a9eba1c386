/*
 * Holds one process-wide set of three preference maps: wants, dontWants and avoids. The instance
 * is created on the first getInstance call and the maps are filled only through setters. Each
 * getter returns null until its setter has run.
 */
package com.evralix.shopwellandroid.profile;

import com.google.gson.internal.LinkedTreeMap;

public class ProfileCache {

	private static ProfileCache instance = null;
	
	private ProfileCache() {}
	
	public static ProfileCache getInstance() {
		if (instance == null) {
			instance = new ProfileCache();
		}
		return instance;
	}
	
	/**
	 * These maps are package-private, so classes in this package can read and write them directly.
	 */
	LinkedTreeMap<String, String> wants;
	LinkedTreeMap<String, String> dontWants;
	LinkedTreeMap<String, String> avoids;

	public LinkedTreeMap<String, String> getWants() {
		return wants;
	}

	public void setWants(LinkedTreeMap<String, String> wants) {
		this.wants = wants;
	}

	public LinkedTreeMap<String, String> getDontWants() {
		return dontWants;
	}

	public void setDontWants(LinkedTreeMap<String, String> dontWants) {
		this.dontWants = dontWants;
	}

	public LinkedTreeMap<String, String> getAvoids() {
		return avoids;
	}

	public void setAvoids(LinkedTreeMap<String, String> avoids) {
		this.avoids = avoids;
	}
	
}
