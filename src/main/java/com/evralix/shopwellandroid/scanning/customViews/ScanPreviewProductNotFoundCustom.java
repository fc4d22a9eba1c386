package com.evralix.shopwellandroid.scanning.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

/**
 * Panel that slides up over the scanner when the scanned code matches no product. addButton
 * starts a submission of the product and closeButton hides the panel; the host sets both
 * listeners.
 */
public class ScanPreviewProductNotFoundCustom extends ConstraintLayout {

    public Button addButton;
    public Button closeButton;

    public ScanPreviewProductNotFoundCustom(Context context) {
        super(context);
        innit();
    }

    public ScanPreviewProductNotFoundCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ScanPreviewProductNotFoundCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.scan_preview_not_found_custom_view, this);

        addButton = findViewById(R.id.add_button);
        closeButton = findViewById(R.id.close_button);
    }
}
