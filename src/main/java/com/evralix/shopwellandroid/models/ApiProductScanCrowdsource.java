/*
 * Reports whether a scan is a crowdsourcing candidate, together with that scan's long id.
 */
package com.evralix.shopwellandroid.models;

public class ApiProductScanCrowdsource {
	public boolean candidateCrowdsourcing;
	public long scanId;
}
