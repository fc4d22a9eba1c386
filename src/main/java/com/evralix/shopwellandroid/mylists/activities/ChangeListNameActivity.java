/*
 * Lets the user rename a list. The current name arrives in the launching intent's "title" extra
 * and is shown read-only. A non-empty new name is passed back to the caller as the "list_name"
 * extra before the screen closes. The result code is ScanResultsFragment.CHANGE_NAME_REQUEST_CODE,
 * so the receiving side should compare against that constant.
 */
package com.evralix.shopwellandroid.mylists.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.scanning.fragments.ScanResultsFragment;

public class ChangeListNameActivity extends SWBaseActivity {

    private EditText currentNameEditText;
    private EditText newNameEditText;
    private Button updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_list_name);
        currentNameEditText = findViewById(R.id.current_edit_text);
        // Expects the launching intent to carry extras with a "title" string; getExtras() returns
        // null when no extras were set.
        currentNameEditText.setText(getIntent().getExtras().getString("title"));
        currentNameEditText.setFocusable(false);

        newNameEditText = findViewById(R.id.new_edit_text);
        // Focus goes to the new-name field so typing starts there, because the current-name field
        // cannot take focus.
        newNameEditText.requestFocus();
        updateButton = findViewById(R.id.updateBtn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newListName = ChangeListNameActivity.this.newNameEditText.getText().toString();
                // An empty entry does nothing: the screen stays open and no result is set. Text
                // made only of spaces counts as non-empty and is returned as entered.
                if(newListName.length() > 0) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("list_name", newListName);
                    ChangeListNameActivity.this.setResult(ScanResultsFragment.CHANGE_NAME_REQUEST_CODE, resultIntent);
                    ChangeListNameActivity.this.finish();
                }
            }
        });

    }
}
