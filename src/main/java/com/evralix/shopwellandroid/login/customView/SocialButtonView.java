/*
 * Compound view that inflates the social sign-up layout into itself and exposes its Facebook and
 * Google image buttons as public fields. Every constructor calls innit, so both fields are set
 * when construction ends.
 */
package com.evralix.shopwellandroid.login.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

public class SocialButtonView extends ConstraintLayout {

    public ImageButton facebookbutton;
    public ImageButton googleButton;

    public SocialButtonView(Context context) {
        super(context);
        innit();
    }

    public SocialButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public SocialButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){

        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Attaching the layout to this view as root lets the findViewById calls below find the two
        // buttons.
        inflate(getContext(), R.layout.social_button_view, this);

        facebookbutton = (ImageButton)findViewById(R.id.signup_with_facebook);
        googleButton = (ImageButton)findViewById(R.id.signup_with_google);
    }

}
