/*
 * Holds a user's id, names, email and gender, counts of lists, missions, achievements and new
 * recs, and several alert, notification and subscription flags.
 */
package com.evralix.shopwellandroid.models;

public class ApiUser {
	public long id;
	public String first_name;
	public String last_name;
	public String email;
	public int num_lists;
	public boolean subscribe;
	public String gender;
	public int num_missions;
	public int num_achievements;
	public int num_new_recs;
	public boolean quick_tip_alert;
	public boolean health_news_alert;
	public boolean kiip_running;
	public boolean mission_notification;
}
