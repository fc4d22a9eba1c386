/*
 * Shows the new-list form inflated from activity_add_new_list and binds its name, description and
 * auto-purchase inputs; tapping the save button finishes the activity and returns to whatever
 * launched it.
 */
package com.evralix.shopwellandroid.mylists.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.evralix.shopwellandroid.R;

public class AddNewListActivity extends AppCompatActivity {

    Button saveListButton;
    TextInputLayout listNameLayout, listDescriptionLayout;
    EditText listName, description, autoPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_list);

        saveListButton = findViewById(R.id.saveListBtn);
        saveListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNewListActivity.this.finish();
            }
        });

        listNameLayout = findViewById(R.id.listname_input_layout);
        listDescriptionLayout = findViewById(R.id.listDescription_input_layout);

        listName = findViewById(R.id.listname_edit_text);
        description = findViewById(R.id.listDescription_edit_text);
        autoPurchase = findViewById(R.id.autoPurchase_edit_text);
        // The auto-purchase field is made non-focusable, so it cannot be typed into, though it
        // still displays whatever text it holds.
        autoPurchase.setFocusable(false);
    }
}
