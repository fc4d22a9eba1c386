/*
 * Pairs an accepted mission with a success value held as a String rather than a boolean.
 */
package com.evralix.shopwellandroid.models;

public class ApiCompletedMission {
	public ApiAcceptedMission accepted_mission;
	public String success;
}
