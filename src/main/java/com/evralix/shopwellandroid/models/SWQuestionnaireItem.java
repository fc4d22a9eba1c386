/*
 * Holds display state for one questionnaire option: its title, icon and selection resources,
 * selection flag and text color.
 */
package com.evralix.shopwellandroid.models;

import android.graphics.Color;

public class SWQuestionnaireItem {


    public String title;

    public int iconResourceId;

    public int selectionResourceId;

    public boolean isSelected;

    public Color textColor;

}
