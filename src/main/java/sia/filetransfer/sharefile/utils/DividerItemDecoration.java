/*
 * Item decoration for RecyclerView that reserves space after each item and paints a divider
 * drawable there. The constructor chooses the drawable and fixes the orientation. The older
 * getItemOffsets and onDraw overloads are reached through the default implementations of
 * RecyclerView's newer overloads. They then branch on orientation to the matching offset and draw
 * routines.
 */
package sia.filetransfer.sharefile.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provides divider lines between items in a @RecyclerView
 */
public final class DividerItemDecoration
        extends RecyclerView.ItemDecoration
{
  /**
   * Picks the theme's listDivider drawable when no divider is passed. The attribute array is
   * recycled on both paths, and the orientation always ends up vertical.
   */
  public DividerItemDecoration(Context context, Drawable divider)
  {
    TypedArray attributes = context.obtainStyledAttributes(ATTRS);
    if(divider == null)
    {
        this.divider = attributes.getDrawable(0);
        attributes.recycle();
    }
    else {
      this.divider = divider;
      attributes.recycle();
    }
    this.orientation = RecyclerView.VERTICAL;

  }

  private Drawable divider;

  /**
   * Current orientation; 1 means vertical.
   */
  private int orientation;

  private static final int[] ATTRS = { android.R.attr.listDivider };

  /**
   * Vertical lists get the divider's intrinsic height as bottom space under each item. Horizontal
   * lists get its intrinsic width as right space.
   */
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
  {
    if(this.orientation == RecyclerView.VERTICAL)
    {
      outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
    }
    else
    {
      outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
    }
  }

  public void onDraw(Canvas canvas, RecyclerView view)
  {
    if(orientation == RecyclerView.VERTICAL)
      drawVertical(canvas, view);
    else
      drawHorizontal(canvas, view);
  }

  /**
   * Dividers span the parent's width inside its padding. Each sits just below a child's bottom
   * margin.
   */
  private void drawVertical(Canvas canvas, RecyclerView view)
  {
    int left = view.getPaddingLeft();
    int right = view.getWidth() - view.getPaddingRight();
    int count = view.getChildCount();
    for(int i=0;i<count;i++)
    {
      // The last visible child is skipped, so no line appears under the final item on screen.
      // Three children produce two dividers.
      if(i!=count-1){
        View child = view.getChildAt(i);
        // The cast relies on children being laid out by RecyclerView, which gives them
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
        int top = child.getBottom() + params.bottomMargin;
        Drawable divider = this.divider;
        divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
        divider.draw(canvas);
      }
    }
  }

  private void drawHorizontal(Canvas canvas, RecyclerView view)
  {
    int top = view.getPaddingTop();
    int bottom = view.getHeight() - view.getPaddingBottom();
    int count = view.getChildCount();

    // Unlike the vertical path, every child, including the last, gets a divider at its right edge.
    for(int i=0;i<count;i++) {
      View child = view.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
      int left = child.getRight() + params.rightMargin;
      Drawable divider = this.divider;
      divider.setBounds(left, top, left + divider.getIntrinsicHeight(), bottom);
      divider.draw(canvas);
    }
  }
}
