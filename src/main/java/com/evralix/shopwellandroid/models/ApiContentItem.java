/*
 * Describes one content item that can be reached several ways, by navigation, embedded or preview
 * URL or an inline htmlBody, alongside name, title, summary and type.
 */
package com.evralix.shopwellandroid.models;

public class ApiContentItem {

	public long id;
    public String name;
    public String title;
    public String description;
    public String summary;
    public String type;
    public String imageUrl;
    public String navigationUrl;
    public String embeddedUrl;
    public String previewUrl;
    public String htmlBody;
}
