/*
 * Describes one mission: survey questions grouped by pages starting at firstPageId, reward and
 * gift card texts, three intro lines, instructions and listing title. Counts correctResponses and
 * totalResponses sit beside the questions, and booleans govern other-brand answers, ending and
 * cancellation.
 */
package com.evralix.shopwellandroid.models;

public class ApiMission {
	/**
	 * These fields lack public, so only code in this package can read the four version parts.
	 */
	public class ApiMinApiVersion {
		int major;
		int minor;
		int revision;
		int build;
	}

	/**
	 * Pairs a page id with a next value; nothing here checks either against survey_questions'
	 * pageId.
	 */
	public class ApiPage {
		public int id;
		public int next;
	}

	public int id;
	public String type;
	public String name;
	public String description;
	public String image_url;
	public String completionMessage;
	public int correctResponses;
	public ApiSurveyQuestion[] survey_questions;
	public String upc_validation;
	public ApiPage[] pages;
	public ApiMinApiVersion minApiVersion;
	public String giftCardImage;
	public String giftCardSubtype;
	public String giftCardDescription;
	public int totalResponses;
	public String cardTypeText;
	public int reward;
	public String cardRewardText;
	public String cardAvailableText;
	public String cardCompletedText;
	public String introLine1;
	public String introLine2;
	public String introLine3;
	public String instructions;
	public String listingTitle;
	public boolean allowOtherBrand;  
	public int firstPageId;
	public boolean is_ending;
	public boolean cancellable;
	public boolean cancellation_allow_other;
}
