package com.evralix.shopwellandroid.login;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.EvraLixActivity;

/**
 * Tell-a-friend screen opened from FeedbackFragment and Login_Feedback: shares a message about
 * the app with its store link by text message or e-mail, through the system's send intents.
 */
public class Login_TellaFriend extends EvraLixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
        setContentView(R.layout.activity_login_tellafriend);

        findViewById(R.id.TAF_SMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });

        findViewById(R.id.TAF_Email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    private String getShareMessage() {
        return "I use EvraLix to eat better and earn rewards. Get the app: " + getString(R.string.store_url_android);
    }

    private void sendSms() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
        // Sent straight to the default SMS app when there is one, otherwise the system asks.
        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
        if (defaultSmsApp != null) {
            sendIntent.setPackage(defaultSmsApp);
        }
        startActivity(sendIntent);
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.putExtra(Intent.EXTRA_SUBJECT, "EvraLix helps me eat better and earn rewards!");
        intent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
        intent.setType("text/plain");
        startActivity(intent);
    }
}
