package com.evralix.shopwellandroid.mylists;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the list tests share: the screen on top of the current tab, rows, swipes, dialogs. */
class ListJobs {

    static Fragment shown(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    /** Waits until the current tab shows a screen of the given type and returns it. */
    static <T extends Fragment> T awaitShown(MainTabBarActivity tabs, Class<T> type) {
        try {
            AppHost.await(() -> type.isInstance(shown(tabs)) && shown(tabs).isResumed());
        } catch (AssertionError e) {
            Fragment shown = shown(tabs);
            throw new AssertionError("waited for " + type.getSimpleName() + ", shown: " + shown
                    + (shown == null ? "" : " resumed=" + shown.isResumed()) + ", dialog: " + ShadowDialog.getLatestDialog(), e);
        }
        return type.cast(shown(tabs));
    }

    /** The row at an adapter position, as the screen lays it out; null when there is none. */
    static View rowOrNull(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static View row(RecyclerView recyclerView, int position) {
        AppHost.settle();
        View row = rowOrNull(recyclerView, position);
        if (row == null) {
            throw new AssertionError("no row at " + position + " of " + recyclerView.getAdapter().getItemCount()
                    + " in a list of " + recyclerView.getWidth() + "x" + recyclerView.getHeight());
        }
        return row;
    }

    /** The text of a view in the row at position, or null when there is no such row or view. */
    static String text(RecyclerView recyclerView, int position, int id) {
        View row = rowOrNull(recyclerView, position);
        return row == null ? null : text(row, id);
    }

    /** The dialog of that type shown last, if it is still showing; else null. */
    static <T extends Dialog> T showing(Class<T> type) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return dialogs.get(i).isShowing() ? type.cast(dialogs.get(i)) : null;
            }
        }
        return null;
    }

    static <T extends Dialog> T awaitDialog(Class<T> type) {
        AppHost.await(() -> showing(type) != null);
        return showing(type);
    }

    /**
     * Types the text into a search screen's box, waits until its suggestions show (a submit while
     * they load is ignored), and submits it.
     */
    static void search(Fragment screen, String text) {
        android.widget.EditText box = screen.getView().findViewById(R.id.search_src_text);
        box.setText(text);
        RecyclerView suggestions = screen.getView().findViewById(R.id.recycler_view);
        AppHost.await(() -> text(suggestions, 0, R.id.search_term_text_view) != null);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /** The app's stored preferences: the signed-in session among them. */
    static android.content.SharedPreferences store() {
        return com.evralix.shopwellandroid.util.SWApplication.getAppContext()
                .getSharedPreferences("SW_SHARED_PREFERENCES", android.content.Context.MODE_PRIVATE);
    }

    /** A copy of the stored session, to come back to it later with resume. */
    static java.util.Map<String, ?> session() {
        return new java.util.HashMap<>(store().getAll());
    }

    /** Puts a session copied with session() back into the app's store. */
    static void resume(java.util.Map<String, ?> session) {
        android.content.SharedPreferences.Editor editor = store().edit().clear();
        for (java.util.Map.Entry<String, ?> entry : session.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            }
        }
        editor.commit();
    }

    /**
     * Swipes the row at position to the left with the finger, as far as 80% of the list's width,
     * drawing the list meanwhile as the screen does; then the row stays open on its buttons.
     */
    static void swipeLeft(RecyclerView recyclerView, int position) {
        View item = row(recyclerView, position);
        float y = (item.getTop() + item.getBottom()) / 2f;
        float from = recyclerView.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        touch(recyclerView, down, MotionEvent.ACTION_DOWN, from, y);
        for (int step = 1; step <= 8; step++) {
            touch(recyclerView, down, MotionEvent.ACTION_MOVE, from - step * recyclerView.getWidth() * 0.1f, y);
            draw(recyclerView);
        }
        touch(recyclerView, down, MotionEvent.ACTION_UP, from - recyclerView.getWidth() * 0.8f, y);
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(recyclerView);
        }
        AppHost.settle();
    }

    /**
     * Taps the n-th button (0 = the one at the row's edge) that the open row at position
     * uncovered; the buttons of a row are 80 dp wide each.
     */
    static void tapUnderlayButton(RecyclerView recyclerView, int position, int n) {
        View item = row(recyclerView, position);
        float buttonWidth = 80 * recyclerView.getResources().getDisplayMetrics().density;
        float x = item.getRight() - buttonWidth * (n + 0.5f);
        float y = (item.getTop() + item.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(recyclerView, down, MotionEvent.ACTION_DOWN, x, y);
        touch(recyclerView, down, MotionEvent.ACTION_UP, x, y);
        AppHost.settle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    /*----------------------- Lists of other users, made through the app's network layer ---------*/

    /**
     * Signs a new user in and has the app's network layer create a list of that user holding the
     * given products; returns the list as the server answered it. The session is left to that user.
     */
    static SWList signInWithList(String name, String... productIds) {
        AppHost.signIn();
        final Object[] created = new Object[1];
        SWNetworkLayer.getSharedInstance().createList(name, (result, error, status) ->
                created[0] = error != null ? error : result);
        AppHost.await(() -> created[0] != null);
        if (!(created[0] instanceof SWList)) {
            throw new IllegalStateException(String.valueOf(created[0]));
        }
        SWList list = (SWList) created[0];
        for (String productId : productIds) {
            add(list, productId);
            list.listItemCount++;
        }
        return list;
    }

    /** Has the app's network layer add a product to a list of the signed-in user, as a setup step. */
    static void add(SWList list, String productId) {
        final Object[] added = new Object[1];
        SWNetworkLayer.getSharedInstance().addProductToList(productId, list.id, (result, error, status) ->
                added[0] = error != null ? error : result);
        AppHost.await(() -> added[0] != null);
        if (!(added[0] instanceof SWListItem)) {
            throw new IllegalStateException(String.valueOf(added[0]));
        }
    }

    /** Has the app's network layer follow the list for the signed-in user, as a setup step. */
    static void follow(SWList list) {
        final Object[] answer = new Object[1];
        SWNetworkLayer.getSharedInstance().followList(list.id, (result, error, status) ->
                answer[0] = error != null ? error : result);
        AppHost.await(() -> answer[0] != null);
        if (!(answer[0] instanceof String)) {
            throw new IllegalStateException(String.valueOf(answer[0]));
        }
    }

    /** The lists the server holds for the signed-in user (own and followed), read through the app's network layer. */
    static java.util.List<SWList> serverLists() {
        final Object[] answer = new Object[1];
        SWNetworkLayer.getSharedInstance().getLists((result, error, status) ->
                answer[0] = error != null ? error : result);
        AppHost.await(() -> answer[0] != null);
        if (!(answer[0] instanceof java.util.List)) {
            throw new IllegalStateException(String.valueOf(answer[0]));
        }
        @SuppressWarnings("unchecked")
        java.util.List<SWList> lists = (java.util.List<SWList>) answer[0];
        return lists;
    }

    static String text(View row, int id) {
        View view = row.findViewById(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : null;
    }
}
