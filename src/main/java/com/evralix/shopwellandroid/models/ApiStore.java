/*
 * Describes a physical store with lat, lon and distance as a float plus string and unit; id and
 * msa are longs and store_no a String, unlike ApiOnlineStore.
 */
package com.evralix.shopwellandroid.models;

public class ApiStore {
	public float distance_full_precision;
	public long msa;
	public double lon;
	public long id;
	public String chain_name;
	public String address;
	public String source;
	public String store_no;
	public double lat;
	public String msa_desc;
	public String distance;
	public String distance_unit;
	public long store_weekly_volume;
	public String name;
}
