/*
 * Runs one page of a quiz or survey mission: the mission JSON and a page id come in the arguments,
 * and the question whose pageId matches is rendered as tappable options, a free-text box, or a
 * camera capture block. Each answer is appended to submitString as an encoded query pair. When the
 * page has a next page, a fresh instance of this fragment is started with the same JSON, the next
 * page id and the accumulated string. On the last page everything is sent in one
 * saveSurveyResponses request. A picture question is then followed by an image upload, and
 * processResult moves on to the result screen.
 */
package com.evralix.shopwellandroid.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiAcceptedMission;
import com.evralix.shopwellandroid.models.ApiMission;
import com.evralix.shopwellandroid.models.ApiSurveyQuestion;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Picture_Submission;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.QuizTakePictureActivity;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QuizQuestionFragment extends Fragment implements AsyncResponse {
    private Context context;
    private LinearLayout answersLinearLayout;
    private ImageView imageView;
    private TextView questionTextView;
    private LinearLayout correctAnswerLinearLayout;
    private TextView correctTextView;
    private TextView correctAnswerTextView;
    private TextView incorrectTextView;
    private LinearLayout otherLinearLayout;
    private EditText otherEditText;
    private Pref pref;
    private Gson gson;
    private Button nextButton;
    private LinearLayout pictureLinearLayout;
    private ImageView previewImageView;
    private TextView instructionsTextView;

    private TextView titleTextView;

    /**
     * Page shown by this instance; 0 when the argument is absent, and then no question matches
     * because loadQuestion only accepts questions with pageId above 0.
     */
    private int pageId; //current page id
    /**
     * Filled from mission.pages in loadQuestion; 0 (no matching page, or no pages) makes
     * nextButtonOnClick submit instead of advancing.
     */
    private int nextPageId;
    private String jsonData;
    private ApiMission mission;
    private ApiSurveyQuestion question;
    private boolean isQuiz = false;
    private boolean isSurvey = false;
    /**
     * True only when the current question is of type "picture"; it selects the submit request that
     * adds the "=pic" marker and later uploads the image.
     */
    private boolean isPicture = false;
    /**
     * Set from the ACCEPT_MISSION response, which each instance requests for itself in
     * onViewCreated; it stays 0 until that response has been parsed.
     */
    private int acceptedMissionId;

    /**
     * These request codes let processResult tell the accept, plain-submit and submit-with-picture
     * responses apart.
     */
    private final int ACCEPT_MISSION = 2834;
    private final int SUBMIT_RESPONSES = 3475;
    private final int SUBMIT_RESPONSES_WITH_PICTURE = 3476;
    /**
     * Permission request codes; onRequestPermissionsResult does not compare them and only looks at
     * the first grant result.
     */
    private final int REQUEST_CAMERA = 3;
    private final int REQUEST_READ = 4;
    private final int REQUEST_WRITE = 5;

    private final int TAKE_QUIZ_PICTURE = 3843;
    private String picturePath;

    /**
     * Accumulated "&surveyQuestion-<id>=<value>" pairs from this and all earlier pages, handed on
     * through the "existingSubmit" argument.
     */
    private String submitString = "";
    /**
     * Trimmed text of the free-text box, kept up to date by a TextWatcher; it stays null until the
     * user types.
     */
    private String otherEditTextValue = null;

    /**
     * Question id as a string, used in the camera intent, the "=pic" marker and the upload URL.
     */
    private String quizQuestionId; //for picture upload

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quiz_question, container, false);

        // The application context outlives this fragment and is used for preferences, toasts,
        // inflation and permission checks.
        context = this.getContext().getApplicationContext();
        ((EvraLixActivity) getActivity()).setCurrentFragment(this);

        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Quiz");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        pref = new Pref(context);
        gson = new Gson();

        final Bundle bundle = getArguments();
        jsonData = bundle.getString("json");
        pageId = bundle.getInt("pageId", 0);

        // "existingSubmit" is absent on the first page, so a null here is replaced by an empty
        // string below.
        try {
            submitString = bundle.getString("existingSubmit");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (submitString == null) {
            submitString = "";
        }

        // If parsing fails, mission stays null.
        try {
            mission = gson.fromJson(jsonData, ApiMission.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.QUIZ_QUESTION);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
        ((EvraLixActivity) getActivity()).hideNavBar();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        answersLinearLayout = (LinearLayout) view.findViewById(R.id.answersLinearLayout);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        correctAnswerLinearLayout = (LinearLayout) view.findViewById(R.id.correctAnswerLinearLayout);
        correctTextView = (TextView) view.findViewById(R.id.correctTextView);
        correctAnswerTextView = (TextView) view.findViewById(R.id.quizCorrectAnswerTextView);
        incorrectTextView = (TextView) view.findViewById(R.id.incorrectTextView);

        correctAnswerLinearLayout.setVisibility(View.GONE);

        otherLinearLayout = (LinearLayout) view.findViewById(R.id.otherLinearLayout);
        otherLinearLayout.setVisibility(View.GONE);
        otherEditText = (EditText) view.findViewById(R.id.otherEditText);

        nextButton = (Button) view.findViewById(R.id.nextButton);

        pictureLinearLayout = (LinearLayout) view.findViewById(R.id.pictureLayout);
        previewImageView = (ImageView) view.findViewById(R.id.previewImageView);

        instructionsTextView = (TextView) view.findViewById(R.id.instructionTextView);

        // loadQuestion runs before the accept request is sent, so the page is drawn without
        // waiting for the network.
        loadQuestion();

        //send accept mission
        MobileAPI api = new MobileAPI(this, ACCEPT_MISSION, "NOSHOW");
        // The response arrives later in processResult under ACCEPT_MISSION and sets
        // acceptedMissionId.
        api.read("http://", "/acceptedMission/save?missionId=" + mission.id);
    }

    /**
     * Used for quiz single-choice answers: it hides the question and options and shows whether the
     * tapped text matches correctResponse, ignoring case, plus the explanation. A null answer
     * always counts as incorrect, and the next button is revealed so the user can continue.
     */
    private void displayCorrectAnswer(String correctAnswer) {
        questionTextView.setVisibility(View.GONE);
        correctAnswerLinearLayout.setVisibility(View.VISIBLE);
        answersLinearLayout.setVisibility(View.GONE);

        if (correctAnswer == null || !correctAnswer.equalsIgnoreCase(question.correctResponse)) {
            correctTextView.setVisibility(View.GONE);
            incorrectTextView.setVisibility(View.VISIBLE);
        } else {
            correctTextView.setVisibility(View.VISIBLE);
            incorrectTextView.setVisibility(View.GONE);
        }

        correctAnswerTextView.setText(question.explanation);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void loadQuestion() {
        // The first non-null question whose positive pageId equals this page's id is used; if none
        // matches, question stays null and no options are built.
        question = null;

        if (mission != null && mission.survey_questions != null) {
            for (ApiSurveyQuestion q : mission.survey_questions) {
                if (q != null && q.pageId > 0) {
                    if (q.pageId == pageId) {
                        question = q;
                        break;
                    }
                }
            }
        }

        if (mission.type.equalsIgnoreCase("quiz")) {
            isQuiz = true;
            isSurvey = false;

            // A quiz single-choice question has no next button, because tapping an option shows
            // the answer, and the next button appears there. With multiple selection or an "other"
            // box the button is needed to confirm.
            if (question == null || (!question.allow_multiple && !question.allow_other)) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }

            try {
                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Quiz");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (mission.type.equalsIgnoreCase("survey")) {
            isQuiz = false;
            isSurvey = true;

            // A survey additionally keeps the button for essays; single-choice survey taps call
            // nextButtonOnClick directly.
            if (question == null || (!question.allow_multiple && !question.allow_other && !question.type.equalsIgnoreCase("essay"))) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }

            try {
                ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Survey");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // The page entry whose id equals this page's id supplies the follow-on page id.
        if (mission.pages != null) {
            for (ApiMission.ApiPage page : mission.pages) {
                if (page.id == pageId) {
                    Log.v("evralix", "Next page id is " + page.next);
                    nextPageId = page.next;
                    break;
                }
            }
        }

        if (question != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextButtonOnClick();
                }
            });

            if (question.type.equalsIgnoreCase("combo_box")) {
                isPicture = false;
                // One row is inflated per non-empty option string; null or empty options are
                // skipped.
                for (String s : question.options) {
                    if (s != null && s.length() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.row_quiz_question, null);
                        final TextView answerTextView = (TextView) container.findViewById(R.id.answerTextView);
                        answerTextView.setText(s);
                        answerTextView.setTag(question.id);
                        answerTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView textView = (TextView) v;
                                String value = textView.getText().toString();

                                // Each tap appends a pair, so repeated taps add repeated pairs.
                                // Example: question 12, option "Yes please" appends
                                // "&surveyQuestion-12=Yes+please", because URLEncoder turns a
                                // space into "+".
                                submitString = submitString + "&surveyQuestion-" + question.id + "=" + encodeQueryValue(value);

                                // Multiple selection only highlights the row and waits for the
                                // next button. A quiz single choice reveals the answer, and a
                                // survey single choice submits or advances at once.
                                if (question.allow_multiple) {
                                    answerTextView.setBackgroundColor(getResources().getColor(R.color.gray150));
                                } else if (mission.type.equalsIgnoreCase("quiz")) {
                                    displayCorrectAnswer(textView.getText().toString());
                                } else if (mission.type.equalsIgnoreCase("survey")) {
                                    nextButtonOnClick();
                                }
                            }
                        });
                        answersLinearLayout.addView(container);
                    }
                }
                questionTextView.setText(question.question);

                if (question.allow_other) {
                    otherLinearLayout.setVisibility(View.VISIBLE);
                    // The typed text is not appended here; nextButtonOnClick appends it once when
                    // the user moves on.
                    otherEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (editable != null && editable.toString() != null) {
                                otherEditTextValue = editable.toString().trim();
                            }
                        }
                    });
                }
            } else if (question.type.equalsIgnoreCase("essay")) {
                isPicture = false;
                questionTextView.setText(question.question);
                otherLinearLayout.setVisibility(View.VISIBLE);
                // An essay reuses the "other" input block but hides its label, leaving only the
                // text box.
                TextView otherTextView = otherLinearLayout.findViewById(R.id.otherTextView);
                otherTextView.setVisibility(View.GONE);
                otherEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable != null && editable.toString() != null) {
                            otherEditTextValue = editable.toString().trim();
                        }
                    }
                });
            } else if (question.type.equalsIgnoreCase("picture")) {
                isPicture = true;
                questionTextView.setText(question.question);
                otherLinearLayout.setVisibility(View.GONE);
                answersLinearLayout.setVisibility(View.GONE);
                otherLinearLayout.setVisibility(View.INVISIBLE);
                correctAnswerLinearLayout.setVisibility(View.GONE);

                //show camera/upload layout
                pictureLinearLayout.setVisibility(View.VISIBLE);
                // Tapping the picture block runs the permission chain and, once all permissions
                // are granted, opens the camera screen.
                quizQuestionId = "" + question.id;

                pictureLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCameraPermissions();
                    }
                });
            }

            if (question.imageUrl != null) {
                String path = question.imageUrl;

                if (!path.startsWith("http:")) {
                    path = "http:" + path;
                }

                Picasso.get().load(path).fit().centerInside().into(imageView);
            } else if (mission.image_url != null) {
                String path = mission.image_url;

                if (!path.startsWith("http:")) {
                    path = "http:" + path;
                }

                Picasso.get().load(path).fit().centerInside().into(imageView);
            }
        }
    }

    /**
     * Asks for the camera, write-storage and read-storage permissions one at a time, in that
     * order. Each grant re-enters this method through onRequestPermissionsResult, so after three
     * grants the camera screen is launched with the question id and accepted mission id. A denial
     * ends the chain until the block is tapped again.
     */
    private void getCameraPermissions() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ);
        } else {
            Intent intent = new Intent(getActivity(), QuizTakePictureActivity.class);
            intent.putExtra("questionId", quizQuestionId);
            intent.putExtra("acceptedMissionId", "" + acceptedMissionId);
            startActivityForResult(intent, TAKE_QUIZ_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any granted first result restarts the check, which then asks for the next missing
        // permission or launches the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCameraPermissions();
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

    /**
     * UTF-8 is always supported on the platform, so the fallback that returns the raw value is not
     * reached in practice.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Validates and records free-text input, then either opens the next page or sends all answers.
     */
    private void nextButtonOnClick() {
        Log.v("evralix", "next clicked id of next page is " + nextPageId);

        // For an essay the text is mandatory. For an "other" box it may be left empty only if an
        // option for this question is already in submitString; otherwise a toast asks for an
        // answer and nothing proceeds.
        if (question.allow_other || question.type.equalsIgnoreCase("essay")) {
            if (otherEditTextValue == null || otherEditTextValue.length() <= 0) {
                if (question.type.equalsIgnoreCase("essay") || !submitString.contains("&surveyQuestion-" + question.id + "=")) {
                    Toast.makeText(context, "Please select an answer", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                submitString = submitString + "&surveyQuestion-" + question.id + "=" + encodeQueryValue(otherEditTextValue);
                Log.v("evralix", "submit string is " + submitString);
            }
        }

        // Answers travel forward in the bundle; the 250 ms delay is followed by a check for a
        // detached fragment, since the activity may be gone by then.
        if (nextPageId > 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("json", jsonData);
            bundle.putInt("pageId", nextPageId);
            bundle.putString("existingSubmit", submitString);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.QUIZ_QUESTION, bundle, true);
                }
            }, 250);
        } else {
            if (isPicture) {
                MobileAPI api = new MobileAPI(this, SUBMIT_RESPONSES_WITH_PICTURE, "Submitting...");
                // Example: acceptedMissionId 40, submitString "&surveyQuestion-12=Yes" and picture
                // question 15 give "?id=40&surveyQuestion-12=Yes&surveyQuestion-15=pic". The image
                // itself is uploaded after this response arrives.
                api.read("http://", "/acceptedMission/saveSurveyResponses?id=" + acceptedMissionId + submitString + "&surveyQuestion-" + quizQuestionId + "=pic");
            } else {
                MobileAPI api = new MobileAPI(this, SUBMIT_RESPONSES, "Submitting...");
                api.read("http://", "/acceptedMission/saveSurveyResponses?id=" + acceptedMissionId + submitString);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera screen returns the saved file path under "path". It is previewed, the next
        // button is shown, and the block can be tapped again to take a new picture.
        if (requestCode == TAKE_QUIZ_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                picturePath = data.getStringExtra("path");
                previewImageView.setVisibility(View.VISIBLE);
                Picasso.get().load(new File(picturePath)).noFade().fit().into(previewImageView);
                nextButton.setVisibility(View.VISIBLE);
                instructionsTextView.setText("Tap to retake");
            }
        }
    }

    /**
     * Decodes the captured file into an ARGB_8888 bitmap, closing the stream in finally even if
     * decoding throws. It posts the bitmap to uploadSurveyImage.json for this accepted mission and
     * question. Nothing is sent when no picture path has been returned, and any exception shows a
     * toast.
     */
    private void uploadPicture() {
        String url = "/acceptedMission/uploadSurveyImage.json?id=" + acceptedMissionId + "&surveyQuestionId=" + quizQuestionId;
        Log.v("evralix", url);

        if (picturePath != null) {
            try {
                File file = new File(picturePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                FileInputStream in = new FileInputStream(file);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
                MobileAPI_Picture_Submission api = new MobileAPI_Picture_Submission(this, bitmap);
                api.read("http://", url, "POST");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to upload picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void goToNextPage() {
        int nextPage = 0;

        if (mission.pages != null) {
            for (ApiMission.ApiPage page : mission.pages) {
                if (page.id == pageId) {
                    if (page.next > 0) {
                        nextPage = page.next;
                    }
                    break;
                }
            }
        }

        //load page
        if (nextPage > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("json", jsonData);
            bundle.putInt("pageId", nextPage);
            ((EvraLixActivity) getActivity()).startFragment(FragmentState.QUIZ_QUESTION, bundle, true);
        }
    }

    @Override
    public void processResult(String result, int requestCode) {
        Log.v("evralix", result);

        // Null or empty responses are ignored for every request code.
        if (result != null && result.length() > 0) {

            if (requestCode == ACCEPT_MISSION) {
                ApiAcceptedMissionResult acceptedMissionResult = gson.fromJson(result, ApiAcceptedMissionResult.class);

                if (acceptedMissionResult.accepted_mission != null) {
                    acceptedMissionId = acceptedMissionResult.accepted_mission.id;
                }
            } else if (requestCode == SUBMIT_RESPONSES) {
                Log.v("evralix", result);
                final Bundle bundle = new Bundle();
                bundle.putString("jsonResult", result);
                bundle.putBoolean("quiz", isQuiz);
                // The total number of questions in the mission becomes the score denominator on
                // the result screen.
                bundle.putInt("numQuestions", mission.survey_questions.length);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ((EvraLixActivity) getActivity()).startFragment(FragmentState.QUIZ_RESULT, bundle, true);
                    }
                }, 250);
            } else if (requestCode == SUBMIT_RESPONSES_WITH_PICTURE) {
                uploadPicture();
            } else {
                final Bundle bundle = new Bundle();
                bundle.putString("jsonResult", result);
                bundle.putBoolean("quiz", isQuiz);
                bundle.putInt("numQuestions", 0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ((EvraLixActivity) getActivity()).startFragment(FragmentState.QUIZ_RESULT, bundle, true);
                    }
                }, 250);
            }
        }
    }

    /**
     * Gson target for the accept-mission response; field names match the JSON keys.
     */
    public class ApiAcceptedMissionResult {
        public ApiAcceptedMission accepted_mission;
        public String status;

    }
}
