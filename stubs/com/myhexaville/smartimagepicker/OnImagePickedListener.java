// Stand-in for Smart Image Picker (com.myhexaville.smartimagepicker): told of the picked image.
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
