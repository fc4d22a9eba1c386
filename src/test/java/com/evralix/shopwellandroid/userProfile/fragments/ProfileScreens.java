package com.evralix.shopwellandroid.userProfile.fragments;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the Profile tab tests share: the tab as a user opens it, and views found by their text. */
public class ProfileScreens {

    /** Launches the app and opens the Profile tab; signed in, waits until it has its catalogues. */
    public static MainTabBarActivity openProfileTab() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_5));
        if (new SWPrefereneces(SWApplication.getAppContext()).getAuthToken() != null) {
            AppHost.await(() -> preferences().getGoalsListJson().length() > 0 && preferences().getAvoidsListJson().length() > 0);
        }
        return tabs;
    }

    public static SWPrefereneces preferences() {
        return new SWPrefereneces(SWApplication.getAppContext());
    }

    public static Fragment shown(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    /** The shown text view under root whose text is text, or null. */
    public static TextView withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows text, or the nearest view around it that takes taps (a row, a card). */
    public static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text + " not shown in " + texts(root), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    /** The texts shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The signed-in user's profile as the server has it now (GET .../user/profile/family-members). */
    public static JSONObject profileOnServer() {
        final Object[] answer = new Object[1];
        SWNetworkLayer.getSharedInstance().getUserProfile(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int status) {
                answer[0] = error != null ? error : result;
            }
        });
        AppHost.await(() -> answer[0] != null);
        return (JSONObject) answer[0];
    }
}
