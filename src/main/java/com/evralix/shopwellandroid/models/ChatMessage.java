/*
 * Plain data holder for one chat post: the code that fills it passes the API's values to the
 * setters, and the chat's views read them back through the getters. No field is checked or derived
 * here, except the id, which is narrowed when set.
 */
package com.evralix.shopwellandroid.models;

/**
 * One post of a product chat, filled from an ApiChatItem and its persona. The API's ids are
 * doubles; the id is kept as a long, which the chat adapter sorts and compares by.
 */
public class ChatMessage {

    private long id;
    private double userId;
    private boolean isMe;
    private boolean isModerator;
    private String message;
    /**
     * Kept as the API's text and never parsed here.
     */
    private String date;
    private String imageUrl;
    private String profileImageUrl;
    private String userName;

    public ChatMessage() {
    }

    public long getId() {
        return id;
    }

    /**
     * The cast drops any fraction toward zero, so 42.9 becomes 42 and -3.7 becomes -3. Values
     * beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and NaN becomes 0.
     */
    public void setId(double id) {
        this.id = (long) id;
    }

    /**
     * Stored as given, with no cast, so any fraction the API sends is kept.
     */
    public void setUserId(double userId) {
        this.userId = userId;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    public boolean getIsModerator() {
        return isModerator;
    }

    public void setIsModerator(boolean isModerator) {
        this.isModerator = isModerator;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
