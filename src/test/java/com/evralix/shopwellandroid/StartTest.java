/*
 * Checks the tab bar a fresh install opens: the guest starts on the home tab, and each tab button
 * shows its own root fragment.
 */
package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.home.fragments.HomeFragement;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.scanning.fragments.ScanningFragment;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.userProfile.fragments.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both tests launch the app fresh and read the shown tab from the tabsFragment container, the same
 * helper other tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns whatever fragment the container holds now, or null if none is attached.
     */
    static Fragment shownTab(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    @Test
    public void freshInstallStartsAsGuestOnTheHomeTab() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        assertTrue(String.valueOf(shownTab(tabs)), shownTab(tabs) instanceof HomeFragement);
        assertNotNull(tabs.findViewById(R.id.my_scan_view));
    }

    @Test
    public void eachTabOpensItsRootScreen() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        // Tabs 2 to 5 come first since home is already shown after launch; tab 1 comes last to
        // check that home returns after the others. Index i pairs each id with its root class.
        int[] tabIds = {R.id.tab_bar_icon_2, R.id.tab_bar_icon_3, R.id.tab_bar_icon_4, R.id.tab_bar_icon_5, R.id.tab_bar_icon_1};
        Class<?>[] roots = {SearchProductFragment.class, ScanningFragment.class, MyListsFragment.class,
                UserProfileFragment.class, HomeFragement.class};
        for (int i = 0; i < tabIds.length; i++) {
            AppHost.tap(tabs.findViewById(tabIds[i]));
            assertEquals(roots[i], shownTab(tabs).getClass());
            assertTrue(shownTab(tabs).getView().isShown());
        }
    }
}
