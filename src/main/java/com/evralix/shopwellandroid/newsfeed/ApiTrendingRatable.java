/*
 * Same fields as ApiRecentRatable: an ApiRatable, a count, and a fit score number, type and label.
 */
package com.evralix.shopwellandroid.newsfeed;

import com.evralix.shopwellandroid.models.ApiRatable;

public class ApiTrendingRatable
{
    public int count;
    public ApiRatable ratable;
    public int fit_score;
    public String fit_score_type;
    public String fit_score_label;
}
