/*
 * Shows a dialog built from the location-permission layout. Its OK and close buttons are looked up
 * in onCreate and exposed as public fields, so callers attach listeners only after the dialog is
 * created.
 */
package com.evralix.shopwellandroid.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.evralix.shopwellandroid.R;

public class LocationPermissionDialog extends Dialog {

	public Button okButton;
	public ImageButton crossButton;
	
	public LocationPermissionDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission_location);

        crossButton = (ImageButton)findViewById(R.id.imageButtonClose);
		// Both fields stay null until onCreate runs, which happens when the dialog is first shown
		// or created.
		okButton = (Button)findViewById(R.id.okButton);

	}
	
}
