/*
 * Holds an accepted mission's id, reward, correct-response count and state string, with no
 * behaviour.
 */
package com.evralix.shopwellandroid.models;

public class ApiAcceptedMission {
	public int id;	
	public int reward;
	public int correctResponseCount;
	public String state;
}
