/*
 * Collects the first registration profile step, which covers gender, age, number of adults and
 * number of children, through bottom-anchored dialogs, and passes the choices on to
 * Login_Profile_Step_2. onCreate opens the gender dialog, and each gender pick or Done press posts
 * the next dialog in the chain gender, age, adults, children. The Opened flags make each automatic
 * step fire at most once, while tapping a field reopens its dialog at any time. The fields age,
 * isMan, numAdults and numChildren are the shared state that every dialog reads when it opens and
 * writes back on confirm.
 */
package com.evralix.shopwellandroid.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class Login_Profile_Step_1 extends EvraLixActivity {

    private TextView genderTextView;
    private TextView ageTextView;
    private TextView adultsTextView;
    private TextView adultSubTextView;
    private TextView childrenTextView;
    private TextView childrenSubTextView;
    private Button nextButton;

    /**
     * Gender choice. Both flags start false and the click handlers keep at most one of them true,
     * so isMale false is sent both for woman and for no choice.
     */
    private boolean isWoman = false;
    private boolean isMan = false;
    /**
     * Preselected on the first open of the age dialog, and sent unchanged if the age bar is never
     * moved.
     */
    private int age = 25;
    /**
     * Counts stored by Done. Values above 5 are kept as picked but shown as 6+.
     */
    private int numAdults = 0;
    private int numChildren = 0;

    private Context context;
    private Pref pref;

    /**
     * Each flag is set when its dialog opens and is never cleared, so the auto-advance from the
     * previous step skips a dialog the user already opened; for example, opening adults by hand
     * first means finishing age does not pop up adults again.
     */
    private boolean kidsOpened = false;
    private boolean adultsOpened = false;
    private boolean ageOpened = false;
    private boolean genderOpened = false;

    /**
     * Key of the boolean written to the PREFERENCE file in onCreate.
     */
    private String newUserPreference = "IS_NEW_USER";

    private LinearLayout nameLinearLayout;

    /**
     * Binds views and click handlers, shows the plural labels for zero adults and kids, flags the
     * user as new in shared preferences, then opens the gender dialog to start the guided chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step1);

        context = getApplicationContext();
        pref = new Pref(context);

        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

        genderTextView = (TextView) findViewById(R.id.genderTextView);
        ageTextView = (TextView) findViewById(R.id.ageTextView);
        adultsTextView = (TextView) findViewById(R.id.adultsCountTextView);
        adultSubTextView = (TextView) findViewById(R.id.adultsTextView);
        childrenTextView = (TextView) findViewById(R.id.childCountTextView);
        childrenSubTextView = (TextView) findViewById(R.id.childTextView);
        nextButton = (Button) findViewById(R.id.nextButton);
        nameLinearLayout = (LinearLayout) findViewById(R.id.nameLinearLayout);

        genderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderOnClick();
            }
        });

        ageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ageOnClick();
            }
        });

        adultsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adultsOnClick();
            }
        });

        childrenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childrenOnClick();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the fields as they stand under the extras age, isMale, numAdults and
                // numChildren; if no dialog was touched this sends age 25, isMale false, 0 and 0.
                Intent intent = new Intent(Login_Profile_Step_1.this, Login_Profile_Step_2.class);
                intent.putExtra("age", age);
                intent.putExtra("isMale", isMan);
                intent.putExtra("numAdults", numAdults);
                intent.putExtra("numChildren", numChildren);
                // REGISTER_STEP_2 carries the Next button's view id as an int.
                intent.putExtra("REGISTER_STEP_2", nextButton.getId());
                startActivity(intent);
                // The same slide pair as on entry, applied right after startActivity so it affects
                // this transition.
                overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

            }
        });

        // Starts at count 0, which yields the labels adults, and kids.
        adultSubTextView.setText(getAdultsTextByCount(numAdults));
        childrenSubTextView.setText(getChildrenTextByCount(numChildren));

        SharedPreferences sharedpreferences = getSharedPreferences("PREFERENCE",
                Context.MODE_PRIVATE);
        // Written on every creation; apply saves in the background without blocking the UI thread.
        sharedpreferences.edit()
                .putBoolean(newUserPreference, true)
                .apply();

        // Starts the chain immediately, so the user lands in the gender dialog.
        genderOnClick();

    }

    // Hides the name form while a selection dialog is shown
    private void hideNameLayout(){
        nameLinearLayout.setVisibility(ViewGroup.GONE);
    }

    private void showNameLayout(){
        nameLinearLayout.setVisibility(ViewGroup.VISIBLE);
    }

    /**
     * Opens the adults dialog with the bar preset to numAdults. Only Done stores a new count, so
     * closing the dialog any other way keeps the old one. Done then posts the children dialog
     * unless that dialog was already opened.
     */
    private void adultsOnClick() {
        adultsOpened = true;
        hideNameLayout();
        final Dialog dialog = new Dialog(Login_Profile_Step_1.this, R.style.DialogSlide);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNameLayout();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_adults, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Copies the current window attributes before changing them, so the dialog keeps its theme
        // settings and only the size changes. MATCH_PARENT width with bottom gravity makes it span
        // the screen at the bottom; all four dialogs repeat this setup.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        final TextView currentChoiceText = (TextView) view.findViewById(R.id.currentCountTextView);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) view.findViewById(R.id.adultsSeekBar);
        seekBar.setProgress(numAdults);

        if (numAdults == 1) {
            currentChoiceText.setText("I shop for 1 adult");
        } else if (numAdults > 5) {
            currentChoiceText.setText("I shop for 6+ adults");
        } else {
            currentChoiceText.setText("I shop for " + numAdults + " adults");
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 1) {
                    currentChoiceText.setText("I shop for 1 adult");
                } else if (progress > 5) {
                    currentChoiceText.setText("I shop for 6+ adults");
                } else {
                    currentChoiceText.setText("I shop for " + progress + " adults");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the bar directly. For example, progress 7 stores numAdults 7, shows 6+,
                // and gets the sub-label adults from the default branch of getAdultsTextByCount.
                numAdults = seekBar.getProgress();
                if (numAdults > 5) {
                    adultsTextView.setText("6+");
                } else {
                    adultsTextView.setText("" + numAdults);
                }
                adultSubTextView.setText(getAdultsTextByCount(numAdults));
                hideNameLayout();
                dialog.dismiss();

                // Posted with a 1 ms delay instead of called directly, so the next dialog is
                // created only after this click handler has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!kidsOpened) {
                            childrenOnClick();
                        }
                    }
                }, 1);
            }
        });

        dialog.show();
    }

    /**
     * Same pattern as the adults dialog but ends the chain. Done stores numChildren, restores the
     * name form and posts nothing further.
     */
    private void childrenOnClick() {
        kidsOpened = true;
        hideNameLayout();
        final Dialog dialog = new Dialog(Login_Profile_Step_1.this, R.style.DialogSlide);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               showNameLayout();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_children, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        final TextView currentChoiceText = (TextView) view.findViewById(R.id.currentCountTextView);
        // The children layout exposes its bar under the adultsSeekBar id, so this lookup depends
        // on that id being present in dialog_select_children.
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) view.findViewById(R.id.adultsSeekBar);
        seekBar.setProgress(numChildren);

        if (numChildren == 1) {
            currentChoiceText.setText("I shop for 1 kid");
        } else if (numChildren == 6) {
            currentChoiceText.setText("I shop for 6+ kids");
        } else {
            currentChoiceText.setText("I shop for " + numChildren + " kids");
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 1) {
                    currentChoiceText.setText("I shop for 1 kid");
                } else if (progress == 6) {
                    currentChoiceText.setText("I shop for 6+ kids");
                } else {
                    currentChoiceText.setText("I shop for " + progress + " kids");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, progress 3 shows 3 with the sub-label kids.; anything above 5 shows
                // 6+.
                numChildren = seekBar.getProgress();
                if (numChildren > 5) {
                    childrenTextView.setText("6+");
                } else {
                    childrenTextView.setText("" + numChildren);
                }
                childrenSubTextView.setText(getChildrenTextByCount(numChildren));
                showNameLayout();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opened first from onCreate. The two layouts act as mutually exclusive choices: each click
     * clears the other flag, greys the other icon, labels the field and dismisses, then posts the
     * age dialog once.
     */
    private void genderOnClick() {
        genderOpened = true;
        final Dialog dialog = new Dialog(Login_Profile_Step_1.this, R.style.DialogSlide);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNameLayout();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_gender, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        LinearLayout womanLayout = (LinearLayout) view.findViewById(R.id.womanLayout);
        LinearLayout manLayout = (LinearLayout) view.findViewById(R.id.manLayout);
        final ImageView womanImageView = (ImageView) view.findViewById(R.id.womanImageView);
        final ImageView manImageView = (ImageView) view.findViewById(R.id.manImageView);

        // Highlights an earlier choice when the dialog is reopened. With neither flag set, both
        // icons stay as inflated.
        if (isWoman) {
            womanImageView.setImageResource(R.drawable.woman_icon_teal);
        }

        if (isMan) {
            manImageView.setImageResource(R.drawable.man_icon_teal);
        }

        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMan = false;
                manImageView.setImageResource(R.drawable.man_icon_gray);
                // The guard only skips re-setting an icon that is already teal; the resulting
                // state is the same either way.
                if (!isWoman) {
                    isWoman = true;
                    womanImageView.setImageResource(R.drawable.woman_icon_teal);
                }
                genderTextView.setText("woman");
                dialog.dismiss();


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ageOpened) {
                            ageOnClick();
                        }
                    }
                }, 1);
            }
        });

        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWoman = false;
                womanImageView.setImageResource(R.drawable.woman_icon_gray);
                if (!isMan) {
                    isMan = true;
                    manImageView.setImageResource(R.drawable.man_icon_teal);
                }
                genderTextView.setText("man");
                dialog.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ageOpened) {
                            ageOnClick();
                        }
                    }
                }, 1);
            }
        });

        dialog.show();
    }


    /**
     * Unlike the other dialogs, age is written live from the bar's listener, so moving the bar and
     * then closing without Done still changes age. Done re-reads the bar, shows its value and
     * posts the adults dialog once.
     */
    private void ageOnClick() {
        ageOpened = true;
        final Dialog dialog = new Dialog(Login_Profile_Step_1.this, R.style.DialogSlide);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               showNameLayout();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_select_age, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        final TextView currentChoiceText = (TextView) view.findViewById(R.id.currentAgeTextView);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) view.findViewById(R.id.ageSeekBar);
        // Preselects the stored age, which is 25 on the first open.
        seekBar.setProgress(age);

        currentChoiceText.setText("I am " + age);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentChoiceText.setText("I am " + progress);
                age = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
        leftLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the left or right area steps the bar by one, on finger down only, and
                // returning true consumes the whole gesture. setProgress clamps at the range ends,
                // so a left tap at the minimum leaves the value unchanged. Each step fires
                // onProgressChanged, which updates both the label and age.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seekBar.setProgress(seekBar.getProgress() - 1);
                }
                return true;
            }
        });

        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
        rightLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seekBar.setProgress(seekBar.getProgress() + 1);
                }
                return true;
            }
        });

        Button doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age = seekBar.getProgress();
                ageTextView.setText("" + age);
                dialog.dismiss();

                // The same 1 ms hand-off as the adults Done, here leading to the adults dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!adultsOpened) {
                            adultsOnClick();
                        }
                    }
                }, 1);
            }
        });

        dialog.show();
    }

    /**
     * Maps a count to the word after the adults number: 1 gives adult,, 0 and 2 to 6 give adults,,
     * and anything else, for example 7, falls to the default and gives adults with no comma.
     */
    private String getAdultsTextByCount(int count) {
        String meta;
        switch (count) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                meta = "adults,";
                break;
            case 1:
                meta = "adult,";
                break;
            default:
                meta = "adults";
        }
        return meta;
    }

    /**
     * Only 1 gives the singular kid.; every other count, including 0 and 7, gives kids.
     */
    private String getChildrenTextByCount(int count) {
        String meta;
        switch (count) {
            case 1:
                meta = "kid.";
                break;
            default:
                meta = "kids.";
        }
        return meta;
    }


}
