// Stand-in for AlphabetIndex Fast Scroll RecyclerView (in.myinnos.alphabetsindexfastscrollrecycler):
// a RecyclerView that draws its adapter's section letters in a bar on the right; the bar does not
// scroll the list.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    /**
     * The bar width and text size are fixed here, while the library lets them be set through
     * setIndexbarWidth and setIndexTextSize.
     */
    private static final float BAR_WIDTH_DP = 20f;
    private static final float TEXT_SIZE_SP = 12f;

    // The colour setters take colour resource ids, resolved when drawing.
    private int indexBarColorRes;
    private int indexBarTextColorRes;
    private float indexBarTransparentValue = 0.6f;
    private float indexBarMargin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexBarColor(int colorRes) {
        this.indexBarColorRes = colorRes;
        invalidate();
    }

    public void setIndexBarTransparentValue(float value) {
        this.indexBarTransparentValue = value;
        invalidate();
    }

    public void setIndexbarMargin(float margin) {
        this.indexBarMargin = margin;
        invalidate();
    }

    public void setIndexBarTextColor(int colorRes) {
        this.indexBarTextColorRes = colorRes;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof SectionIndexer)) {
            return;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float right = getWidth() - indexBarMargin;
        float left = right - BAR_WIDTH_DP * density;
        float top = indexBarMargin;
        float bottom = getHeight() - indexBarMargin;

        paint.setColor(indexBarColorRes != 0 ? ContextCompat.getColor(getContext(), indexBarColorRes) : 0xFF000000);
        paint.setAlpha((int) (255 * indexBarTransparentValue));
        canvas.drawRect(left, top, right, bottom, paint);

        paint.setColor(indexBarTextColorRes != 0 ? ContextCompat.getColor(getContext(), indexBarTextColorRes) : 0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
        float slot = (bottom - top) / sections.length;
        for (int i = 0; i < sections.length; i++) {
            float baseline = top + slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), (left + right) / 2, baseline, paint);
        }
    }
}
