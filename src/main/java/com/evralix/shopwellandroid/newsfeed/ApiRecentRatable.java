/*
 * Pairs an ApiRatable with a count and a fit score given as number, type and label.
 */
package com.evralix.shopwellandroid.newsfeed;

import com.evralix.shopwellandroid.models.ApiRatable;

public class ApiRecentRatable
{
    public ApiRatable ratable;
    public int count;
    public int fit_score;
    public String fit_score_type;
    public String fit_score_label;
}
