/*
 * Lets an adapter ask its host to start a fragment.
 */
package com.evralix.shopwellandroid.util.interfaces;

import android.os.Bundle;

import com.evralix.shopwellandroid.fragment.FragmentState;

public interface StartFragmentAdapterCallback {

    void startFragment(FragmentState state, Bundle args);
}
