/*
 * Inflates the guest start panel, which holds sign-in and get-started buttons and two text views.
 * Each button first notifies the optional registered callback, then opens the PageOne screen with
 * a "guestFlow" extra of "signIn" or "signUp". Navigation therefore happens whether or not a
 * callback is set, and the host hears about the tap before the new screen starts.
 */
package com.evralix.shopwellandroid.mylists.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;

public class GuestStartedView extends ConstraintLayout {

    public Button signInbutton, getStartedbutton;
    public TextView title, description;

    /**
     * Null until setOnGuestStartedViewButtonClickCallback is called; both click handlers check for
     * null, so the view works without a callback.
     */
    private OnGuestStartedViewButtonClickCallback mListener;

    public interface OnGuestStartedViewButtonClickCallback {
        void onGuestViewSignInClicked();
        void onGuestViewSignUpClicked();
    }

    public GuestStartedView(@NonNull Context context) {
        super(context);
        innit();
    }

    public GuestStartedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public GuestStartedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * All three constructors call this, so views built in code and views built from XML get the
     * same children. Inflating with this view as root attaches the layout to it, which is why the
     * findViewById calls that follow can find the buttons and texts.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.guest_started_flow, this);

        signInbutton = findViewById(R.id.sign_in_btn);
        getStartedbutton = findViewById(R.id.get_started_button);

        title = findViewById(R.id.title_text_view);
        description = findViewById(R.id.description_text_view);

        signInbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //callback on btn clicked
                if (mListener != null) {
                    mListener.onGuestViewSignInClicked();
                }

                // The view's context must be an Activity, because it is cast to one to start
                // PageOne; any other context type throws ClassCastException on click.
                Intent intent = new Intent(getContext(), PageOne.class);
                intent.putExtra("guestFlow", "signIn");
                ((Activity)getContext()).startActivity(intent);
            }
        });

        getStartedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //callback on btn clicked
                if (mListener != null) {
                    mListener.onGuestViewSignUpClicked();
                }

                Intent intent = new Intent(getContext(), PageOne.class);
                intent.putExtra("guestFlow", "signUp");
                ((Activity)getContext()).startActivity(intent);
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications while the buttons still
     * navigate.
     */
    public void setOnGuestStartedViewButtonClickCallback(OnGuestStartedViewButtonClickCallback listener) {
        mListener = listener;
    }
}
