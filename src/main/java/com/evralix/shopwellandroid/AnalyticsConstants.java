/*
 * Gathers, as public static final strings, the names the app's analytics code records: event
 * names, event property keys and fixed property values. Most event strings follow an 'Area:
 * Action' pattern such as "Scan: UPC Found", while screen names such as "Home" or "Scan" stand
 * alone. The suffixes in the constant names (_EVENT, _PROPERTY or _KEY, _VALUE, _SCREEN or
 * _SCREEN_NAME) largely mark which role a string plays. The class has no state and no methods, so
 * callers only read constants and no call order matters. Each constant is a compile-time constant
 * that Java copies into every class using it, so after a value changes, those classes must be
 * recompiled to pick up the new string.
 */
package com.evralix.shopwellandroid;

/**
 * Only static constants are declared, so callers reach them through the class name, as in
 * AnalyticsConstants.SCAN_UPC_FOUND_EVENT, and never need an instance.
 */
public class AnalyticsConstants{

    // GENERAL ----

    public static final String APP_SCREEN_VIEW_EVENT = "Screen View";

    // property
    public static final String USER_LOGIN_STATUS_EVENT_PROPERTY = "User Login Status";
    /**
     * Placed under the 'User Login Status' key as its two values: one string for a signed-in user
     * and one for an anonymous user.
     */
    public static final String LOGGED_IN_USER_EVENT_VALUE = "Logged in";
    public static final String ANONYMOUS_USER_EVENT_VALUE = "Anonymous";

    /**
     * Lower-case, unlike most keys in this class, as are "status" and "retailers" further down;
     * changing the casing changes the key string itself.
     */
    public static final String USER_EMAIL_EVENT_PROPERTY = "email";

    /**
     * Both keys are named after the "Screen View" event; nothing here fixes the unit or type of
     * the duration, which is left to the code that fills it in.
     */
    public static final String SCREEN_VIEW_EVENT_NAME_PROPERTY = "Screen Name";
    public static final String SCREEN_VIEW_EVENT_DURATION_PROPERTY = "Duration";
    /**
     * "Tapped From" is also the value of CREATE_ACCOUNT_TAPPED_FROM_EVENT_PROPERTY and
     * SIGN_IN_TAPPED_FROM_EVENT_PROPERTY, so all three constants name one and the same key.
     */
    public static final String TAPPED_FROM_EVENT_PROPERTY = "Tapped From";
    public static final String VIEWED_FROM_EVENT_PROPERTY = "Viewed From";
    public static final String ERROR_REASON_EVENT_PROPERTY = "Error Reason";
    /**
     * Holds a real, non-null string, so testing for it takes a string comparison, not a null
     * check.
     */
    public static final String NO_EVENT = "No Event";

    public static final String USER_GENDER_PROPERTY = "User Gender";
    public static final String DEVICE_OS_PROPERTY = "Device OS";

    // LOCATION SERVICE EVENT PROPERTIES

    public static final String LOCATION_DONT_ALLOW_VALUE = "Don't Allow";
    public static final String LOCATION_ALLOW_WHILE_USING_APP_VALUE = "Allow while using the app";
    public static final String LOCATION_SERVICE_ALWAYS_ALLOW_VALUE = "Always Allow";
    /**
     * Key placed with the three permission answers above; DISMISS_LOCATION_SERVICE_POPUP_VALUE
     * below adds a fourth outcome, for closing the prompt without choosing.
     */
    public static final String LOCATION_SERVICE_PERMISSION_KEY = "Location Permission";
    public static final String DISMISS_LOCATION_SERVICE_POPUP_VALUE = "Dismiss Location Service Pop up";

    // SPLASH SCREEN ----

    public static final String SPLASH_SCREEN_EVENT = "Splash Screen";

    // ONBOARDING ----
    public static final String ONBOARDING_GET_STARTED_SCREEN = "Onboarding: Get Started";
    /**
     * Onboarding screen names mix two suffixes, _SCREEN_VIEWED_EVENT here and for gender and plain
     * _SCREEN for the rest, yet all share the 'Onboarding: ' prefix.
     */
    public static final String ONBOARDING_DATE_OF_BIRTH_SCREEN_VIEWED_EVENT = "Onboarding: Date of Birth";
    public static final String ONBOARDING_ALLERGIES_SCREEN = "Onboarding: Allergies";
    public static final String ONBOARDING_GENDER_SCREEN_VIEWED_EVENT = "Onboarding: Gender";
    public static final String ONBOARDING_DISLIKES_SCREEN = "Onboarding: Dislikes";
    public static final String ONBOARDING_WANTS_SCREEN = "Onboarding: Wants";
    /**
     * Spelled "Healthy Concerns", as is its submitted event below, while HEALTH_CONCERNS_PROPERTY
     * and the profile edit event use "Health Concerns"; the two spellings are different strings.
     */
    public static final String ONBOARDING_HEALTHY_CONCERNS_SCREEN = "Onboarding: Healthy Concerns";


    /**
     * Same string as ONBOARDING_GET_STARTED_SCREEN, so the screen and this event can't be told
     * apart by name alone.
     */
    public static final String ONBOARDING_GET_STARTED_EVENT = "Onboarding: Get Started";
    public static final String ONBOARDING_SKIP_FOR_NOW_EVENT = "Onboarding: Skip For Now";
    /**
     * Key placed with the skip event above; its value is supplied by the caller, since no set of
     * allowed values is declared here.
     */
    public static final String ONBOARDING_SKIPPED_EVENT_PROPERTY = "Onboarding Skipped From";

    /**
     * Password reset appears under two prefixes, this onboarding one and
     * PROFILE_PASSWORD_RESET_SUBMITTED_EVENT, which keeps the two places it is submitted from
     * apart.
     */
    public static final String ONBOARDING_PASSWORD_RESET_SUBMITTED_EVENT = "Onboarding: Password Reset Submitted";
    public static final String ONBOARDING_GENDER_SUBMITTED_EVENT = "Onboarding: Gender Submitted";
    public static final String ONBOARDING_ALLERGIES_SUBMITTED_EVENT = "Onboarding: Allergies Submitted";
    /**
     * The birthday step is called "Birthday" in this event but "Date of Birth" in its screen name
     * above.
     */
    public static final String ONBOARDING_BIRTHDAY_SUBMITTED_EVENT = "Onboarding: Birthday Submitted";
    public static final String ONBOARDING_DISLIKES_SUBMITTED_EVENT = "Onboarding: Dislikes Submitted";
    public static final String ONBOARDING_WANTS_SUBMITTED_EVENT = "Onboarding: Wants Submitted";
    public static final String ONBOARDING_HEALTHY_CONCERNS_SUBMITTED_EVENT = "Onboarding: Healthy Concerns Submitted";

    public static final String ONBOARDING_LOCATION_SERVICE_EVENT = "Onboarding: Location Services";
    /**
     * Differs from CREATE_ACCOUNT_SCREEN_EVENT ("Create An Account") both by prefix and by
     * wording.
     */
    public static final String ONBOARDING_CREATE_ACCOUNT_EVENT = "Onboarding: Create Account";


    // HEALTH ----
    public static final String HEALTH_APP_OPENED_EVENT = "Health: App Opened";
    /**
     * "Sign in" has a lower-case 'in' here and in HEALTH_SIGN_IN_SUBMITTED but an upper-case 'In'
     * in HEALTH_SIGN_IN_SUCCESSFUL; these casings are part of the strings and must be copied
     * exactly.
     */
    public static final String HEALTH_SIGN_IN_EVENT = "Health: Sign in";
    public static final String HEALTH_SIGN_IN_SUCCESSFUL = "Health: Sign In Successful";
    public static final String HEALTH_SIGN_IN_SUBMITTED = "Health: Sign in Submitted";
    public static final String HEALTH_SIGN_UP_SUBMITTED = "Health: Sign Up Submitted";
    public static final String HEALTH_SIGN_UP_SUCCESSFUL = "Health: Sign Up Successful";
    public static final String HEALTH_APP_RENDERED_EVENT = "Health: App Rendered";


    // CREATE ACCOUNT ----

    public static final String CREATE_ACCOUNT_SCREEN_EVENT = "Create An Account";
    /**
     * Separate constant holding the same "Tapped From" string; changing only one of the three
     * would split a single key into two.
     */
    public static final String CREATE_ACCOUNT_TAPPED_FROM_EVENT_PROPERTY = "Tapped From";

    // SIGN IN ----

    public static final String SIGN_IN_VIEWED_EVENT = "Sign In";
    public static final String SIGN_IN_TAPPED_FROM_EVENT_PROPERTY = "Tapped From";
    public static final String SIGN_IN_FORGET_PASSWORD_VIEWED_EVENT = "Sign In: Forget Password";
    /**
     * Sign-in and sign-up each have their own Facebook and Google tap events, differing only by
     * prefix, so the same button on each screen is counted separately.
     */
    public static final String SIGN_IN_TAP_CONTINUE_WITH_FACEBOOK = "Sign In: Tap Continue With Facebook";
    public static final String SIGN_IN_TAP_CONTINUE_WITH_GOOGLE = "Sign In: Tap Continue With Google";

    // SIGN UP ----
    public static final String SIGN_UP_PRIVACY_POLICY_VIEWED_EVENT = "Sign Up: Privacy Policy";
    public static final String SIGN_UP_TERMS_OF_SERVICE_VIEWED_EVENT = "Sign Up: Terms of Service";
    public static final String SIGN_UP_TAP_CONTINUE_WITH_FACEBOOK = "Sign Up: Tap Continue With Facebook";
    public static final String SIGN_UP_TAP_CONTINUE_WITH_GOOGLE = "Sign Up: Tap Continue With Google";

    // SIGN UP TYPE
    public static final String NATIVE_LOGIN = "Native";
    /**
     * The same three login-type strings are placed with both keys below, one for the login type
     * and one for the sign-up type.
     */
    public static final String GOOGLE_LOGIN = "Google";
    public static final String FACEBOOK_LOGIN = "Facebook";

    // event properties
    public static final String LOGIN_TYPE_EVENT_PROPERTY = "Login Type";

    public static final String SIGN_UP_TYPE_EVENT_PROPERTY = "Sign Up Type";

    // HOME SCREEN ----

    public static final String HOME_SCREEN_NAME = "Home";
    /**
     * Named _PROPERTY but formatted like event names with the 'Home: ' prefix; each names one list
     * on the home screen.
     */
    public static final String HOME_GREENS_FOR_YOU_PRODUCT_LIST_PROPERTY = "Home: Greens For You List";
    public static final String HOME_THRIVE_PRODUCT_LIST_PROPERTY = "Home: Thrive Market List";
    public static final String HOME_SCAN_HISTORY_LIST_PROPERTY = "Home: Scan History List";

    public static final String HOME_TAP_START_SCANNING_EVENT = "Home: Tap Start Scanning";
    public static final String HOME_TAP_BUY_NOW_EVENT = "Home: Tap Buy Now";
    /**
     * "Home: My Scans" and MY_LISTS_MY_SCANS_SCREEN_NAME ("My Lists: My Scans") are different
     * strings, so each route to the scans screen gets its own name.
     */
    public static final String HOME_MY_SCANS_SCREEN = "Home: My Scans";
    public static final String HOME_THRIVE_CATEGORY_SELECTED = "Home: Thrive Category Selected";


    // SCAN SCREEN ----

    public static final String SCAN_SCREEN_NAME = "Scan";

    /**
     * The two sad-onion scan events differ only by the word 'Partial', and SEARCH_SAD_ONION_EVENT
     * carries the sad-onion name under the 'Search: ' prefix.
     */
    public static final String SCAN_UPC_SCAN_EVENT = "Scan: UPC Scan";
    public static final String SCAN_UPC_FOUND_EVENT = "Scan: UPC Found";
    public static final String SCAN_SAD_ONION_EVENT = "Scan: Sad Onion";
    public static final String SCAN_PARTIAL_SAD_ONION_EVENT = "Scan: Partial Sad Onion";

    public static final String SCAN_TAP_SEE_PRODUCT_DETAILS_EVENT = "Scan: Tap See Product Details";
    /**
     * The screen name and the viewed event below share the string "Scan: Latest Scans", so they
     * match on name.
     */
    public static final String SCAN_LATEST_SCANS_SCREEN_NAME = "Scan: Latest Scans";
    public static final String LATEST_SCANS_VIEWED_EVENT = "Scan: Latest Scans";

    // property
    public static final String PRODUCT_UPC = "UPC";
    public static final String EVRALIX_CATEGORY_SCAN_PROPERTY = "Evralix Category Scan";
    /**
     * Only the key is fixed here; how the day is written is left to the caller.
     */
    public static final String DAY_OF_WEEK_SCANNED_PROPERTY = "Day of Week Scanned";
    public static final String ZOOM_MODE_PROPERTY = "Zoom Mode";

    // PRODUCT DETAILS ----

    public static final String PRODUCT_MATCH_VIEWED_EVENT = "Product Match";

    /**
     * Unlike "Product Match" above, this and most product events carry the 'Product: ' prefix.
     */
    public static final String PRODUCT_VIEWED_EVENT = "Product: Viewed";

    public static final String PRODUCT_TAP_FIND_OUT_ALLERGIES_AND_SCORES_EVENT = "Product: Tap Find out Allergies and Evralix Score";
    public static final String PRODUCT_TRADE_UP_EVENT = "Product: Trade Up";
    public static final String PRODUCT_TAP_BOOKMARK_ICON_EVENT = "Product: Tap Bookmark Icon";
    public static final String PRODUCT_BRAND_TRADE_UP_EVENT = "Product: Brand Trade Up";
    public static final String PRODUCT_TAP_CONTACT_US_EVENT = "Product: Tap Contact Us Icon";
    public static final String PRODUCT_VIEWED_SUMMARY_EVENT = "Product: Viewed Summary";
    /**
     * Show-more and show-less start with 'Product Summary: ' rather than 'Product: ', so they
     * don't share a prefix with PRODUCT_VIEWED_SUMMARY_EVENT.
     */
    public static final String PRODUCT_TAP_PRODUCT_SUMMARY_SHOW_MORE_EVENT = "Product Summary: Tap Show More";
    public static final String PRODUCT_TAP_PRODUCT_SUMMARY_SHOW_LESS_EVENT = "Product Summary: Tap Show Less";
    public static final String PRODUCT_VIEWED_INGREDIENTS_EVENT = "Product: Viewed Ingredients";
    public static final String PRODUCT_VIEWED_NUTRITION_EVENT = "Product: Viewed Nutrition";
    /**
     * No _EVENT suffix, but formatted as an event name like its neighbours.
     */
    public static final String PRODUCT_VIEW_SCORE_DEFINITION = "Product: View Score Definition";
    /**
     * The constant says COMPLEMENTARY_CONTENT while its string says "Complementary Product"; the
     * string, not the constant name, is the value used.
     */
    public static final String PRODUCT_VIEWED_COMPLEMENTARY_CONTENT_EVENT = "Product: Viewed Complementary Product";
    public static final String PRODUCT_VIEWED_BRAND_CONTENT_EVENT = "Product: Viewed Brand Content";
    /**
     * Buy Now is tracked in two places, here and HOME_TAP_BUY_NOW_EVENT, which only the prefix
     * tells apart.
     */
    public static final String PRODUCT_TAP_BUY_NOW_EVENT = "Product: Tap Buy Now";
    /**
     * Adding to a list has three names: this one, SEARCH_ADDED_TO_LIST_EVENT, and the failure case
     * PRODUCT_ERROR_ADDING_TO_LIST_EVENT below.
     */
    public static final String PRODUCT_ADD_TO_LIST_EVENT = "Product: Added to list";
    public static final String PRODUCT_SHARED_EVENT = "Product: Shared";

    // PRODUCT PARTIAL SAD ONION
    public static final String PRODUCT_PARTIAL_SAD_ONION_VIEWED_EVENT = "Product: Partial Sad Onion Viewed";
    /**
     * No _EVENT suffix, and no vote values are declared, so whatever accompanies the vote comes
     * from the caller.
     */
    public static final String PRODUCT_PARTIAL_SAD_ONION_VOTE = "Product: Partial Sad Onion Vote";
    public static final String PRODUCT_TAP_PRODUCT_CLOSEUP_EVENT = "Product: Tap Product Closeup View";

    // PRODUCT NOTIFICATIONS
    public static final String PRODUCT_NOTIFICATION_VIEWED_EVENT = "Product: Notification Viewed";
    /**
     * Viewed and ignored notification events exist for both products and lists, with matching
     * wording under each prefix.
     */
    public static final String PRODUCT_NOTIFICATION_IGNORED_EVENT ="Product: Notification Ignored";
    public static final String PRODUCT_DELETED = "Product: Deleted";
    public static final String PRODUCT_ERROR_ADDING_TO_LIST_EVENT = "Product: Error Adding to List";

    // PROPERTY
    public static final String STATUS_PROPERTY = "status";
    /**
     * "Shared By" and SHARED_FROM_PROPERTY's "Shared from" differ in wording and capitalisation,
     * so they are separate keys.
     */
    public static final String SHARED_BY_PROPERTY = "Shared By";
    public static final String WEIGHT_PROPERTY = "Weight";
    public static final String HEIGHT_PROPERTY = "Height";
    public static final String AVOIDS_PROPERTY = "Avoids";
    public static final String WANTS_PROPERTY = "Wants";
    /**
     * "Dont Wants" has no apostrophe, unlike the "Don't Allow" value above; the key is matched
     * character for character, so it must stay exactly this way.
     */
    public static final String DONT_WANTS_PROPERTY = "Dont Wants";
    public static final String HEALTH_CONCERNS_PROPERTY = "Health Concerns";
    /**
     * Blood pressure is split into two keys, one per reading; no unit is set here.
     */
    public static final String DIASTOLIC_BLOOD_PRESSURE_PROPERTY = "Diastolic Blood Pressure";
    public static final String SYSTOLIC_BLOOD_PRESSURE_PROPERTY = "Systolic Blood Pressure";
    public static final String RATE_US_PROPERTY = "Rate Us";
    public static final String RETAILERS_PROPERTY = "retailers";
    public static final String BIRTHDAY_PROPERTY = "Birthday";
    public static final String ZIP_PROPERTY = "Zip";
    public static final String SLUG_PROPERTY = "Slug";
    public static final String SHARED_FROM_PROPERTY = "Shared from";


    // search screen property
    public static final String PRODUCT_NAME = "Product Name";
    /**
     * "List Name" is also the value of MY_LIST_RENAME_NEW_NAME_KEY, so the search screen and
     * renaming share one key.
     */
    public static final String LIST_NAME = "List Name";
    public static final String PRODUCT_BRAND_NAME = "Product Brand Name";

    // search screen events
    public static final String SEARCH_SCREEN_NAME = "Search";
    public static final String SEARCH_SAD_ONION_EVENT = "Search: Sad Onion";
    /**
     * Category selection is tracked from search here and from home as
     * HOME_THRIVE_CATEGORY_SELECTED, under different wording.
     */
    public static final String SEARCH_CATEGORY_SELECTED_EVENT = "Search: Category Selected";

    // sad onion
    public static final String SAD_ONION_SUBMISSION_CONFIRMATION_EVENT = "Sad Onion: Submission Confirmation";
    /**
     * One submission event per part of a product, namely item, ingredients, front of package and
     * nutritional label, apart from the confirmation event above.
     */
    public static final String SAD_ONION_SUBMIT_ITEM_EVENT = "Sad Onion: Submit Item";
    public static final String SAD_ONION_SUBMIT_INGREDIENTS_EVENT = "Sad Onion: Submit Ingredients";
    public static final String SAD_ONION_SUBMIT_FRONT_OF_PACKAGE_EVENT = "Sad Onion: Submit Front of Package";
    public static final String SAD_ONION_SUBMIT_NUTRITIONAL_LABEL_EVENT = "Sad Onion: Submit Nutritional Label";

    // sad onion events property
    public static final String SEARCH_CATEGORY_EVENT_NAME = "Category Name";

    // ---- ADD TO LIST SCREEN ----

    public static final String ADD_TO_LIST_SCREEN_EVENT = "Add To List";
    /**
     * Two new-list events exist, this one from Add To List and LISTS_NEW_LIST_CREATED_EVENT from
     * the lists screen, separated by prefix.
     */
    public static final String ADD_TO_LIST_NEW_LIST_CREATED_EVENT = "Add To List: New List Created";

    // ---- MY LISTS SCREEN ----

    public static final String MY_LISTS_SCREEN_NAME = "My Lists";
    public static final String MY_LISTS_MY_SCANS_SCREEN_NAME = "My Lists: My Scans";
    public static final String LISTS_NEW_LIST_CREATED_EVENT = "Lists: New List Created";
    public static final String LISTS_DELETED_EVENT = "Lists: Deleted";
    public static final String LISTS_VIEWED_EVENT = "Lists: Viewed";
    public static final String LISTS_FOLLOWED_EVENT = "Lists: Followed";
    public static final String LISTS_UNFOLLOWED_EVENT = "Lists: Unfollowed";

    public static final String LISTS_NOTIFICATION_VIEWED_EVENT = "Lists: Notification Viewed";
    public static final String LISTS_NOTIFICATION_IGNORED_EVENT ="Lists: Notification Ignored";
    /**
     * Begins "Lists Details:", whereas the list-details tap events begin "List Details:"; the two
     * prefixes are distinct strings.
     */
    public static final String LISTS_PHOTO_CHANGED_EVENT = "Lists Details: Photo Changed";


    // ---- MY LIST DETAILS SCREEN ---
    public static final String LIST_DETAILS_VIEWED_EVENT = "List: List Details";

    /**
     * The viewed events use a 'List: ' prefix, the tap events 'List Details: ' and the list
     * actions 'Lists: '.
     */
    public static final String MY_LIST_DETAILS_TAP_MORE_OPTIONS_EVENT = "List Details: Tap Options Icon";
    public static final String MY_LIST_DETAILS_TAP_SHARE_EVENT = "List Details: Tap Share Icon";


    // ---- MORE OPTIONS SCREEN ---
    public static final String MY_LIST_MORE_OPTIONS_VIEWED_EVENT = "List: Options";
    /**
     * The photo taps are change, take and choose; LISTS_PHOTO_CHANGED_EVENT above is the separate
     * event for a photo that has been changed.
     */
    public static final String MY_LIST_DETAILS_TAP_CHANGE_PHOTO_EVENT = "List Details: Tap Change Photo";

    public static final String LIST_DETAILS_TAP_TAKE_PHOTO_EVENT = "List Details: Tap Take Photo";
    public static final String LIST_DETAILS_TAP_CHOOSE_PHOTO_EVENT = "List Details: Tap Choose Photo";

    public static final String MY_LIST_RENAMED_EVENT = "Lists: Renamed";
    public static final String MY_LIST_SHARED_EVENT = "Lists: Shared";

    /**
     * Same "List Name" string as LIST_NAME; suffixed _KEY rather than _PROPERTY, but also a key.
     */
    public static final String MY_LIST_RENAME_NEW_NAME_KEY = "List Name";

    // ---- PROFILE SCREEN ----

    public static final String PROFILE_SCREEN_NAME = "My Profile";

    /**
     * Shares its wording with RATE_US_PROPERTY's "Rate Us", but that constant is a property key,
     * while these are events.
     */
    public static final String RATE_US_VIEWED_EVENT = "Rate Us: Viewed";
    public static final String RATE_US_YES_EVENT = "Rate Us: Yes";
    public static final String RATE_US_MAYBE_LATER_EVENT = "Rate Us: Maybe Later";

    /**
     * Lower-case 'changed' here versus 'Photo Changed' in LISTS_PHOTO_CHANGED_EVENT.
     */
    public static final String PROFILE_PHOTO_CHANGED_EVENT = "Profile: Photo changed";

    public static final String PROFILE_LOGOUT_EVENT = "Profile: Logout";
    public static final String PROFILE_PASSWORD_RESET_SUBMITTED_EVENT = "Profile: Password Reset Submitted";


    // ---- USER PROFILE ----

    public static final String USER_PROFILE_TAP_PROFILE_PICTURE = "Profile: Tap Profile Picture";

    // profile events
    public static final String USER_PROFILE_INFO_VIEWED_EVENT = "Profile: My Info Viewed";
    public static final String USER_PROFILE_INFO_EDIT_EVENT = "Profile: My Info Edited";
    /**
     * These four constants are named _VIEWED_EVENT, yet their strings lack the word 'Viewed' and
     * use screen titles.
     */
    public static final String USER_PROFILE_MY_DIETARY_DISLIKES_VIEWED_EVENT = "Profile: My dietary dislikes";
    public static final String USER_PROFILE_MY_DIETARY_WANTS_VIEWED_EVENT = "Profile: My dietary wants";
    public static final String USER_PROFILE_I_WANT_TO_AVOID_VIEWED_EVENT = "Profile: I want to avoid";
    public static final String USER_PROFILE_DIET_AND_HEALTH_CONCERNS_VIEWED_EVENT = "Profile: Diet & health concerns";

    /**
     * The edited events name their topics in short form, while the viewed events above use screen
     * titles.
     */
    public static final String USER_PROFILE_ALLERGIES_EDITED_EVENT = "Profile: Allergies Edited";
    public static final String USER_PROFILE_DISLIKES_EDITED_EVENT = "Profile: Dislikes Edited";
    public static final String USER_PROFILE_WANTS_EDITED_EVENT = "Profile: Wants Edited";
    public static final String USER_PROFILE_HEALTH_CONCERNS_EDITED_EVENT = "Profile: Health Concerns Edited";

    public static final String USER_PROFILE_SETTINGS_VIEWED_EVENT = "Profile: Settings";
    public static final String USER_PROFILE_SETTINGS_TERMS_OF_SERVICE_VIEWED_EVENT = "Profile: Settings Terms of Service";
    public static final String USER_PROFILE_SETTINGS_PRIVACY_POLICY_VIEWED_EVENT = "Profile: Settings Privacy Policy";
    public static final String USER_PROFILE_SETTINGS_APP_INFO_VIEWED_EVENT = "Profile: Settings App Info";

    /**
     * Like USER_PROFILE_TAP_PROFILE_PICTURE, these lack the _EVENT suffix yet hold event-style
     * strings.
     */
    public static final String USER_PROFILE_TAP_SELECT_CHARACTER = "Profile: Tap Select Character";
    public static final String USER_PROFILE_TAP_TAKE_PHOTO = "Profile: Tap Take Photo";
    public static final String USER_PROFILE_TAP_CHOOSE_PHOTO = "Profile: Tap Choose Photo";
    /**
     * Contact-us taps exist for both profile and product (PRODUCT_TAP_CONTACT_US_EVENT), with
     * different wording.
     */
    public static final String USER_PROFILE_TAP_CONTACT_US = "Profile: Tap Contact Us";

    // ---- SEARCH SCREEN ----
    public static final String ADD_ITEMS_TEXT_SEARCH_EVENT = "Add Items: Text Search";
    /**
     * "Search: Add Items" is the viewed event and "Add Items" the screen name, and text search
     * there has its own 'Add Items: ' event, separate from "Search: Text Search".
     */
    public static final String SEARCH_ADD_ITEMS_VIEWED_EVENT = "Search: Add Items";
    public static final String MY_ADD_ITEMS_SCREEN_NAME = "Add Items";
    public static final String SEARCH_PRODUCT_TEXT_EVENT = "Search: Text Search";
    public static final String SEARCH_ADDED_TO_LIST_EVENT = "Search: Added to list";
    public static final String SEARCH_SELECTED_SEARCH_SUGGESTION_EVENT = "Search: Selected Search suggestion";
    public static final String SEARCH_RESULTS_SCROLLED_EVENT = "Search: Results Scrolled";

    /**
     * Keys for the search text and the chosen suggestion; the suffixes differ (_KEY, _NAME) but
     * both hold key strings.
     */
    public static final String SEARCH_PRODUCT_TEXT_PROPERTY_KEY = "Search Term";
    public static final String SEARCH_SELECTED_SUGGESTION_PROPERTY_NAME = "Selected Suggestion";



}
