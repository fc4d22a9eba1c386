/*
 * Field holder for one notification: sender, creation date and message texts, thumbs counts and
 * response, a nested ApiQuickTip and a read flag.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiNotification
{
    public long id;
    public String agent;
    public String date_created;
    public String message;
    public String message_body;
    public String type;
    public int thumbs_up;
    public int thumbs_down;
    public String thumb_response;
    public ApiQuickTip quickTip;
    public boolean is_read;
}
