/*
 * ImageView that keeps the width it is measured with and forces its height to half of it, whatever
 * image it holds.
 */
package ir.norrivel.mh.islamicplaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super runs first so that getMeasuredWidth returns the width chosen from the parent's
        // measure spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // height is half of the measured width
        int l = getMeasuredWidth();
        // Integer division rounds down: a width of 301 gives a height of 150.
        setMeasuredDimension(l,l/2);

    }
}
