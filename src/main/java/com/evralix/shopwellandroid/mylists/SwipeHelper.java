package com.evralix.shopwellandroid.mylists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swipe actions for the rows of a RecyclerView. Swiping a row left uncovers the buttons that
 * instantiateUnderlayButton gives for it, drawn as coloured boxes behind the row, and the row stays
 * open. A tap on an uncovered button calls its listener with the row's adapter position; a touch
 * anywhere else closes the row. The helper attaches itself to the RecyclerView it is given.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 80;

    private RecyclerView recyclerView;
    private float buttonWidth;
    private int swipedPos = -1;
    private List<UnderlayButton> buttons = new ArrayList<>();
    private Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (UnderlayButton button : buttons) {
                if (button.onClick(e.getX(), e.getY()))
                    break;
            }
            return true;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (swipedPos < 0)
                return false;

            RecyclerView.ViewHolder swipedHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            if (swipedHolder == null) {
                recoverSwipedItem();
                return false;
            }

            View swipedItem = swipedHolder.itemView;
            // Touches on the open row go to its buttons; a touch elsewhere closes the row.
            if (e.getY() >= swipedItem.getTop() && e.getY() <= swipedItem.getBottom()) {
                gestureDetector.onTouchEvent(e);
            } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                recoverSwipedItem();
            }
            return false;
        }
    };

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.recyclerView.setOnTouchListener(onTouchListener);

        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Adds to underlayButtons the buttons uncovered when viewHolder's row is swiped, in order from
     * the row's edge outwards.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();

        // Only one row is open at a time.
        if (swipedPos != pos)
            recoverSwipedItem();

        swipedPos = pos;

        if (buttonsBuffer.containsKey(swipedPos))
            buttons = buttonsBuffer.get(swipedPos);
        else
            buttons.clear();

        buttonsBuffer.clear();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The row opens once half of its buttons' width is uncovered.
        int count = buttonsBuffer.containsKey(viewHolder.getAdapterPosition()) ? buttonsBuffer.get(viewHolder.getAdapterPosition()).size() : 1;
        return 0.5f * count * buttonWidth / viewHolder.itemView.getWidth();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;

        // A row being removed or rebound has no position; it is left as it is.
        if (pos < 0)
            return;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = buttonsBuffer.get(pos);
            if (rowButtons == null) {
                rowButtons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, rowButtons);
                buttonsBuffer.put(pos, rowButtons);
            }

            // The row moves only as far as its buttons are wide, not off the screen.
            translationX = dX * rowButtons.size() * buttonWidth / itemView.getWidth();
            drawButtons(c, itemView, rowButtons, pos, translationX);
        }

        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> rowButtons, int pos, float dX) {
        float right = itemView.getRight();
        float width = (-1 * dX) / rowButtons.size();

        for (UnderlayButton button : rowButtons) {
            float left = right - width;
            button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
            right = left;
        }
    }

    /**
     * Closes the open row: rebinding it puts it back in place.
     */
    private void recoverSwipedItem() {
        if (swipedPos >= 0 && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        swipedPos = -1;
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * One action behind a row: a box of the given colour with its icon and text.
     */
    public static class UnderlayButton {
        private Context context;
        private String tag;
        private String text;
        private int imageResId;
        private int color;
        private int pos;
        private RectF clickRegion;
        private UnderlayButtonClickListener clickListener;

        public UnderlayButton(Context context, String tag, String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.context = context;
            this.tag = tag;
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        /**
         * Calls the listener when (x, y) lies in the box last drawn; says whether it did.
         */
        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        public void onDraw(Canvas c, RectF rect, int pos) {
            Paint p = new Paint();
            p.setColor(color);
            c.drawRect(rect, p);

            float density = context.getResources().getDisplayMetrics().density;
            p.setColor(Color.WHITE);
            p.setTextSize(12 * density);
            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);

            // Icon above the text, both centred in the box.
            int iconSize = (int) (24 * density);
            Drawable icon = ContextCompat.getDrawable(context, imageResId);
            float textY = rect.centerY() + p.getTextSize() / 2;
            if (icon != null) {
                int left = (int) (rect.centerX() - iconSize / 2);
                int top = (int) (rect.centerY() - iconSize);
                icon.setBounds(left, top, left + iconSize, top + iconSize);
                icon.draw(c);
                textY = rect.centerY() + p.getTextSize() + 4 * density;
            }
            c.drawText(text, rect.centerX(), textY, p);

            clickRegion = rect;
            this.pos = pos;
        }
    }
}
