/*
 * Builds and shows a popup dialog from a server-sent JSON card, and gathers what the user typed
 * into it. setProgramPopData parses the JSON into an ApiProgramCard, and showProgramPopCard must
 * come after it, because without a parsed layout it returns before creating any dialog.
 * showProgramPopCard turns each layout element into a view through getViewFromLayout, which
 * dispatches on the element's type, and input fields register their EditTexts in a shared list.
 * Every path that cancels the dialog ends in closePopCard, which reads that list back and clears
 * the isShowing flag that stops a second popup from opening.
 */
package com.evralix.shopwellandroid.util.engagement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.FragmentState;
import com.evralix.shopwellandroid.models.ApiProgramCard;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramPopManager {

    public static final int SUBMIT_PROGRAM_POP = 5442;

    private EvraLixActivity activity;
    private Gson gson;
    private LayoutInflater layoutInflater;
    private MobileAPI mobileApi;

    /**
     * Raw JSON kept beside its parsed form in apiProgramCard, which is what showProgramPopCard
     * actually reads.
     */
    private String apiData;
    private ApiProgramCard apiProgramCard;
    /**
     * Rebuilt on each showProgramPopCard, filled by getViewForInput and read by closePopCard; it
     * stays null until the first show, which closePopCard checks for.
     */
    private List<EditText> editTexts;

    private ImageButton closeButton;
    private Dialog dialog;
    /**
     * Holds the bar of the most recently built progress element, so with several progress elements
     * only the last one stays reachable through this field.
     */
    private ProgressBar progressBar;

    /**
     * Set just before the dialog is shown and cleared in closePopCard; while it is true,
     * showProgramPopCard returns at once.
     */
    public boolean isShowing = false;

    public ProgramPopManager(EvraLixActivity act, MobileAPI api) {
        activity = act;
        gson = new Gson();
        layoutInflater = LayoutInflater.from(activity);
        mobileApi = api;
    }

    /**
     * Replaces the card for the next show; Gson returns null for a null string, which leaves
     * apiProgramCard null so the next show returns early, and malformed JSON makes Gson throw.
     */
    public void setProgramPopData(String data) {
        apiData = data;

        apiProgramCard = gson.fromJson(apiData, ApiProgramCard.class);
    }

    // collects the entered values into a submit query, which is only logged
    private void closePopCard() {
        isShowing = false;
        Map<String, String> params = new HashMap<>();

        if (editTexts != null) {
            for (EditText editText : editTexts) {
                try {
                    // The hint holds the field name that getViewForInput set, so it doubles as the
                    // parameter name; an EditText with no hint throws here, and the catch skips
                    // that field.
                    String name = editText.getHint().toString();
                    String value = editText.getText().toString();

                    // Empty inputs are left out, so a field the user never filled adds nothing to
                    // the query.
                    if (value != null && value.length() > 0 && name != null && name.length() > 0) {
                        params.put(name, value);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            String url = "/engagement/submitProgram?";

            boolean first = true;
            // Pairs come out in HashMap order, not screen order: fields steps=4200 and sleep=7
            // give /engagement/submitProgram?steps=4200&sleep=7 or the same pairs swapped, and
            // with no filled fields the string still ends in the question mark.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                String name = entry.getKey();

                // The first flag suppresses the ampersand before the opening pair only.
                if (!first) {
                    url += "&";
                }

                url += name + "=" + value;

                first = false;
            }

            Log.v("evralix", "submitting program pop with data " + url);
        }
    }

    public void showProgramPopCard()
    {
        if (isShowing)
            return;

        // The list is reset before any early return below, so values from an earlier popup never
        // end up in this one's submission.
        editTexts = new ArrayList<>();

        ScrollView scrollView = (ScrollView) layoutInflater.inflate(R.layout.dialog_program_card, null);

        closeButton = (ImageButton) scrollView.findViewById(R.id.imageButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires the OnCancelListener set further down, which calls
                // closePopCard as well.
                dialog.cancel();

                closePopCard();
            }
        });

        LinearLayout layout = (LinearLayout) scrollView.findViewById(R.id.layout);

        // This return comes before the dialog exists and before isShowing is set, so a later call
        // with valid data can still show the card.
        if (apiProgramCard == null || apiProgramCard.popmap == null || apiProgramCard.popmap.layout == null)
            return;

        for (ApiProgramCard.ApiProgramCardPopMapLayout layout_element : apiProgramCard.popmap.layout) {
            View view = getViewFromLayout(layout_element);

            // An element whose type is unknown or missing yields null and is skipped instead of
            // failing the whole card.
            if (view != null)
                layout.addView(view);
        }

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(scrollView);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starting from the window's current attributes means only width and height are
        // overridden: full width, and height fitting the content.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Covers cancellation that does not go through the close button, such as the back key, so
        // closePopCard still runs and isShowing is reset.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closePopCard();
            }
        });

        if (!isShowing) {
            isShowing = true;

            dialog.show();
            // The copied width and height are applied to the window only after it has been shown.
            dialog.getWindow().setAttributes(layoutParams);

            // Initial focus goes to the close button rather than to any input field.
            closeButton.requestFocus();
        }
    }

    /**
     * Matching is case-insensitive, so HTML or Html selects the same builder as html.
     */
    private View getViewFromLayout(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        String type = layout_element.type;
        Log.v("shopwelll", "type is "+type);
        if (type == null)
            return null;

        if (type.equalsIgnoreCase("chat_sliver")) {
            return getViewForChatSliver(layout_element);
        } else if (type.equalsIgnoreCase("html")) {
            return getViewForHtml(layout_element);
        } else if (type.equalsIgnoreCase("html_with_image")) {
            return getViewForHtmlWithImage(layout_element);
        } else if (type.equalsIgnoreCase("progress")) {
            return getViewForProgressBar(layout_element);
        } else if (type.equalsIgnoreCase("button")) {
            return getViewForButton(layout_element);
        } else if (type.equalsIgnoreCase("input")) {
            return getViewForInput(layout_element);
        }

        return null;
    }

    private View getViewForChatSliver(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        View view = layoutInflater.inflate(R.layout.program_pop_chat_sliver, null);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.imageView);

        Picasso.get().load("http:" + layout_element.img).noFade().into(circleImageView);
        textView.setText(Html.fromHtml(layout_element.html));

        return view;
    }

    private View getViewForHtml(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        View view = layoutInflater.inflate(R.layout.program_pop_html, null);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(Html.fromHtml(layout_element.html));

        return view;
    }

    private View getViewForHtmlWithImage(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        View view = layoutInflater.inflate(R.layout.program_pop_html_image, null);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        // Unlike the chat sliver, text and image are each optional here: an empty html keeps the
        // layout's own text, and an empty img leaves the ImageView unloaded.
        if (layout_element.html != null && layout_element.html.length() > 0) {
            textView.setText(Html.fromHtml(layout_element.html));
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        if (layout_element.img != null && layout_element.img.length() > 0) {
            Picasso.get().load(layout_element.img).noFade().into(imageView);
        }

        return view;
    }

    private View getViewForProgressBar(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        View view = layoutInflater.inflate(R.layout.program_pop_progress, null);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        Log.v("evralix", "setting progress bar to " + layout_element.current + " with high as " + layout_element.high);

        // Max is set before progress, so a progress value above the old max is not clamped. Both
        // values are truncated to int.
        progressBar.setIndeterminate(false);
        progressBar.setMax((int) layout_element.high);
        progressBar.setProgress((int) layout_element.current);

        TextView textViewMin = (TextView) view.findViewById(R.id.minTextView);

        TextView textViewMax = (TextView) view.findViewById(R.id.maxTextView);
        // The right-hand label shows the truncated maximum: high 10.9 gives max 10 and label 10,
        // and current 4.2 gives progress 4.
        textViewMax.setText("" + (int) layout_element.high);

        return view;
    }

    private View getViewForButton(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        View view = layoutInflater.inflate(R.layout.program_pop_button, null);

        Button button = (Button) view.findViewById(R.id.button);
        button.setText(layout_element.text);

        // Only the two known link values get a click handler; any other link, or none, leaves the
        // button without a click action.
        if (layout_element.link != null) {
            if (layout_element.link.equalsIgnoreCase("link_store")) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling and navigation run 50 ms after the tap, on the thread that
                        // handled the click; cancelling also runs closePopCard through the cancel
                        // listener before the fragment opens.
                        Handler dialgoHandler = new Handler();
                        dialgoHandler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.cancel();

                                activity.startFragment(FragmentState.SETTINGS_CONNECTED_STORES, null, true);
                            }
                        }, 50);
                    }
                });
            } else if (layout_element.link.equalsIgnoreCase("receipt_scan")) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Handler dialgoHandler = new Handler();
                        dialgoHandler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.cancel();

                                activity.startFragment(FragmentState.RECEIPT_TUTORIAL, null, true);
                            }
                        }, 50);
                    }
                });
            }
        }

        // icon picks a drawable for the left side of the button; any other value leaves the button
        // without one.
        if (layout_element.icon != null) {
            if (layout_element.icon.equalsIgnoreCase("receipt")) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_receipt_white_old, 0, 0, 0);
            } else if (layout_element.icon.equalsIgnoreCase("rewards_card")) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rewards_card_small, 0, 0, 0);
            }
        }

        return view;
    }

    private View getViewForInput(ApiProgramCard.ApiProgramCardPopMapLayout layout_element) {
        View view = layoutInflater.inflate(R.layout.program_pop_input, null);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout);

        // Each field becomes one row in list order; any format other than integer, separator or
        // mood adds no row.
        for (ApiProgramCard.ApiProgramCardPopMapLayoutField field : layout_element.fields) {
            if (field.format.equalsIgnoreCase("integer")) {
                LinearLayout tmp_view = (LinearLayout) layoutInflater.inflate(R.layout.program_pop_input_edittext, null);

                TextView label = (TextView) tmp_view.findViewById(R.id.textView);
                label.setText(field.label);

                final EditText editText = (EditText) tmp_view.findViewById(R.id.editText);
                // The field name goes into the hint, which is how closePopCard later recovers the
                // parameter name.
                editText.setHint(field.name);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the Done action is consumed, hiding the keyboard; other actions
                        // return false and keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            handled = true;
                        }
                        return handled;
                    }
                });

                // Only integer fields are registered here, so they are the only values
                // closePopCard can put into the query.
                editTexts.add(editText);

                linearLayout.addView(tmp_view);
            } else if (field.format.equalsIgnoreCase("separator")) {
                LinearLayout tmp_view = (LinearLayout) layoutInflater.inflate(R.layout.program_pop_input_separator, null);
                linearLayout.addView(tmp_view);
            } else if (field.format.equalsIgnoreCase("mood")) {
                LinearLayout tmp_view = (LinearLayout) layoutInflater.inflate(R.layout.program_pop_input_mood, null);

                // The whole mood row is the touch target; it records no value and instead hands
                // off to the mood screen.
                tmp_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel(), as elsewhere, fires the OnCancelListener, so closePopCard
                        // runs and isShowing is reset before the mood screen opens.
                        dialog.cancel();

                        // wait for 250ms before opening the mood screen
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                activity.startFragment(FragmentState.MOOD, null, true);
                            }
                        }, 250);
                    }
                });

                linearLayout.addView(tmp_view);
            }
        }

        return view;
    }
}
