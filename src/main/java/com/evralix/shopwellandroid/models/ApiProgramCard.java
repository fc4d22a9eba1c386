/*
 * Describes a program card as a popmap: an array of layout entries plus a submit string. Each
 * entry has a type and may carry fields, a low, high and current triple, text, image, html or
 * link; nothing here ties type to which are set. All three nested classes are inner, so new on
 * them needs an ApiProgramCard instance.
 */
package com.evralix.shopwellandroid.models;

public class ApiProgramCard {
	public ApiProgramCardPopMap popmap;
    /**
     * range is an int array whose length nothing here checks.
     */
    public class ApiProgramCardPopMapLayoutField {
        public String name;
        public String label;
        public String format;
        public String value;
        public int[] range;
    }

    public class ApiProgramCardPopMapLayout {
        public boolean is_live;
        public String icon;
        public double low;
        public double high;
        public double current;
        public String text;
        public String type;
        public ApiProgramCardPopMapLayoutField[] fields;
        public String img;
        public String html;
        public String link;
    }

    public class ApiProgramCardPopMap {
        public ApiProgramCardPopMapLayout[] layout;
        public String submit;
    }
}
