/*
 * Describes a store with lat and lon, chain and store number, and distance as a double plus a
 * string with its own unit; id and store_no are ints here, unlike ApiStore.
 */
package com.evralix.shopwellandroid.models;

public class ApiOnlineStore {
	public String address;
	public int id;
	public String msa;
	public String msa_desc;
	public String chain_name;
	public double distance_full_precision;
	public int store_weekly_volumne;
	public String source;
	public int store_no;
	public double lon;
	public double lat;
	public String distance;
	public String distance_unit;
	public String name;
}
