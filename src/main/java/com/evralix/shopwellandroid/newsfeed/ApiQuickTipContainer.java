/*
 * Wraps one ApiQuickTip under the field quick_tip and holds nothing else.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiQuickTipContainer
{
    public ApiQuickTip quick_tip;
}
