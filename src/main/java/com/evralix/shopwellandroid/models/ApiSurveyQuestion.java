/*
 * Describes one survey question: it joins a page by pageId, sorts by displayOrder, offers options
 * and may hold a correctResponse and explanation, with flags allowing multiple or other answers.
 */
package com.evralix.shopwellandroid.models;

public class ApiSurveyQuestion {

	public int id;
	public int pageId;
	public String imageUrl;
	public String type;
	public String question;
	public boolean optional;
	public String[] options;
	public String correctResponse;	
	public String name;
	public int displayOrder;
	public String explanation;
	public boolean allow_multiple;
	public boolean allow_other;
	
}
