/*
 * Shows the completion screen after a quiz or survey, using the "jsonResult", "quiz" and
 * "numQuestions" arguments passed by the question fragment. A quiz shows the correct-answer count
 * from the parsed result against the question total, both as a fraction and as a percentage. A
 * survey shows a thank-you message instead. The single button clears the news feed cache and
 * returns to the home page after a short delay.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiCompletedMission;
import com.evralix.shopwellandroid.models.ApiMission;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class QuizResultFragment extends Fragment implements AsyncResponse {
    private Context context;
    private Button button;
    private TextView youScoredTextView;
    private TextView percentageTextView;
    private TextView countTextView;
    private TextView thanksTextView;
    private Pref pref;
    private Gson gson;

    private boolean isQuiz = false;
    private ApiCompletedMission completedMission;
    private ApiMission apiMission;
    private int totalNumQuestions = 0;
    private final int GET_QUIZ = 3893;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quiz_result, container, false);

        context = this.getContext().getApplicationContext();
        ((EvraLixActivity) getActivity()).setCurrentFragment(this);

        pref = new Pref(context);
        gson = new Gson();

        Bundle bundle = getArguments();
        String json = bundle.getString("jsonResult");

        // Without "jsonResult", completedMission stays null and the score views are left unfilled.
        if (json != null) {
            completedMission = gson.fromJson(json, ApiCompletedMission.class);
        }

        // Missing keys read as 0 and false, so a bundle without "quiz" is treated as a survey.
        totalNumQuestions = getArguments().getInt("numQuestions");
        isQuiz = getArguments().getBoolean("quiz");

        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.QUIZ_RESULT);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        if (isQuiz) {
            try {
                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Quiz Completed");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Survey Completed");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        button = (Button) view.findViewById(R.id.button);
        youScoredTextView = (TextView) view.findViewById(R.id.youScoredTextView);
        percentageTextView = (TextView) view.findViewById(R.id.percentageTextView);
        countTextView = (TextView) view.findViewById(R.id.countTextView);
        thanksTextView = (TextView) view.findViewById(R.id.thanksTextView);

        if (!isQuiz) {
            percentageTextView.setVisibility(View.GONE);
            countTextView.setVisibility(View.GONE);
            youScoredTextView.setText("Survey Complete!");
            thanksTextView.setText("Thanks for taking the survey!");
        } else {
            countTextView.setVisibility(View.VISIBLE);
            percentageTextView.setVisibility(View.VISIBLE);

            if (completedMission != null && completedMission.accepted_mission != null) {
                // The ratio is truncated to a whole number before it becomes a double, so the text
                // always ends in ".0%". For example, 2 of 3 gives 66.66…, then 66, shown as
                // "66.0%", and 3 of 4 gives "75.0%".
                double percentage = (int) (((double) completedMission.accepted_mission.correctResponseCount / (double) totalNumQuestions) * 100);
                percentageTextView.setText(percentage + "%");
                countTextView.setText(completedMission.accepted_mission.correctResponseCount + "/" + totalNumQuestions);
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 250 ms delay is followed by a check for a detached fragment. Clearing the
                // news feed cache before going home means the home page does not reuse its cached
                // feed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        pref.setNewsFeedCache("");
                        ((EvraLixActivity) getActivity()).startFragment(FragmentState.HOMEPAGE, null, true);
                    }
                }, 250);
            }
        });
    }

    /**
     * This screen issues no requests, so responses are accepted and ignored.
     */
    @Override
    public void processResult(String result, int requestCode) {
        if (result != null && result.length() > 0) {

        }
    }

    @Override
    public void gotoSignIn() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

}
