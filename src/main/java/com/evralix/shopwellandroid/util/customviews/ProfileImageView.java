package com.evralix.shopwellandroid.util.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A user's picture beside a chat message, shown in a circle like the other profile pictures.
 */
public class ProfileImageView extends RoundedImageView {

    public ProfileImageView(Context context) {
        super(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
