package com.evralix.shopwellandroid.chat;

import android.content.Intent;

import com.evralix.shopwellandroid.util.QuizTakePictureActivity;

import java.io.File;

/**
 * Takes a picture for a product comment. Same as the quiz picture screen, but the path goes back
 * under "imageUrl", the extra QuickFactsFragment.onActivityResult reads.
 */
public class ChatTakePictureActivity extends QuizTakePictureActivity {

    @Override
    protected void onPictureTaken(File picture) {
        Intent result = new Intent();
        result.putExtra("imageUrl", picture.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
