package com.ixdario.philipstvapp.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel grid whose items can be dragged to another place (the channel reorder screen).
 * A long press picks an item up (getDragView): a picture of it follows the finger while the item's own cell
 * stays empty. Over another cell the adapter (a SizeListener) moves the item there and the cells between
 * slide to their new places. On release the picture settles into the item's cell and the drop is told to
 * the drag listener. While in drag mode the visible items wobble (startDrag / stopDrag).
 */
public class DraggableChannelGridView extends ChannelGridView {

    static final String TAG = DraggableChannelGridView.class.getSimpleName();

    private static final long INVALID_ID = -1L;
    private static final int MOVE_DURATION = 300;
    private static final int SCROLL_AMOUNT_AT_EDGE = 8;

    /** Drag mode, set by the screen on a long press and cleared on the drop. */
    public boolean isDragging;
    /** Told of each drop. */
    public LayoutListener2 dragListener;

    /** A cell is picked up and follows the finger. */
    boolean dragging;
    /** A settle or reorder animation runs; the grid is disabled meanwhile. */
    boolean animating;
    /** The view of the item being dragged (kept invisible). */
    View dragView;
    /** The stable id of the item being dragged. */
    long viewMode = INVALID_ID;
    /** How far the picked-up cell's start moved through the swaps so far. */
    int offsetX;
    int offsetY;
    AdapterView.OnItemClickListener onItemClickListener;

    private BitmapDrawable hoverCell;
    private Rect hoverStartBounds;
    private Rect hoverBounds;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private final List<Animator> wobbleAnimators = new ArrayList<Animator>();

    public DraggableChannelGridView(Context context) {
        super(context);
        init();
    }

    public DraggableChannelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggableChannelGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnItemClickListener(new ItemClickForwarder(this));
    }

    /** Item animations (the wobble, the settle) need the view property animators of Honeycomb and later. */
    public static boolean isDragAnimationEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Clicks reach the listener only while no item is dragged. */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnDragListener(LayoutListener2 listener) {
        dragListener = listener;
    }

    /** Picks up the item at that adapter position. */
    public void getDragView(int position) {
        offsetX = 0;
        offsetY = 0;
        View selected = getChildAt(position - getFirstVisiblePosition());
        if (selected != null) {
            viewMode = getAdapter().getItemId(position);
            Bitmap picture = Bitmap.createBitmap(selected.getWidth(), selected.getHeight(), Bitmap.Config.ARGB_8888);
            selected.draw(new Canvas(picture));
            hoverCell = new BitmapDrawable(getResources(), picture);
            hoverStartBounds = new Rect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            hoverBounds = new Rect(hoverStartBounds);
            hoverCell.setBounds(hoverBounds);
            selected.setVisibility(View.INVISIBLE);
            dragView = selected;
            dragging = true;
        }
    }

    /** Makes the visible items wobble. */
    public void startDrag() {
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator wobble = ObjectAnimator.ofFloat(getChildAt(i), "rotation", i % 2 == 0 ? -2f : 2f,
                    i % 2 == 0 ? 2f : -2f);
            wobble.setDuration(180);
            wobble.setRepeatMode(ValueAnimator.REVERSE);
            wobble.setRepeatCount(ValueAnimator.INFINITE);
            wobble.start();
            wobbleAnimators.add(wobble);
        }
    }

    /** Stops the wobble; with resetRotation the items are set straight again. */
    public void stopDrag(boolean resetRotation) {
        for (Animator wobble : wobbleAnimators) {
            wobble.cancel();
        }
        wobbleAnimators.clear();
        if (resetRotation) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0f);
            }
        }
    }

    /** The visible view of the item with that stable id, or null. */
    View getViewHolderByType(long itemId) {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (getAdapter().getItemId(first + i) == itemId) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** No touches while an animation runs. */
    void updateAnimationState() {
        setEnabled(!animating);
    }

    /** The dragged picture has settled: the item shows again in its cell. */
    void completeDragAnimation(View view) {
        viewMode = INVALID_ID;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        dragView = null;
        hoverCell = null;
        invalidate();
    }

    /** Slides the cells between the two positions (the item moved from the first to the second) to their places. */
    void scrollSmoothXY(int oldPosition, int newPosition) {
        int columns = getNumColumns();
        int first = getFirstVisiblePosition();
        List<Animator> moves = new ArrayList<Animator>();
        if (newPosition > oldPosition) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos - first);
                if (view == null) {
                    continue;
                }
                if ((pos + 1) % columns == 0) {
                    moves.add(createTranslation(view, -view.getWidth() * (columns - 1), view.getHeight()));
                } else {
                    moves.add(createTranslation(view, view.getWidth(), 0));
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - first);
                if (view == null) {
                    continue;
                }
                if (pos % columns == 0) {
                    moves.add(createTranslation(view, view.getWidth() * (columns - 1), -view.getHeight()));
                } else {
                    moves.add(createTranslation(view, -view.getWidth(), 0));
                }
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moves);
        set.setDuration(MOVE_DURATION);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new ChannelGridAnimationListener(this));
        set.start();
    }

    private static Animator createTranslation(View view, float fromX, float fromY) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", fromX, 0f),
                ObjectAnimator.ofFloat(view, "translationY", fromY, 0f));
        return set;
    }

    /** Moves the dragged item into the cell under the picture's centre, if that is another cell. */
    private void switchCells() {
        int deltaX = lastX - downX;
        int deltaY = lastY - downY;
        dragView = getViewHolderByType(viewMode);
        if (dragView == null) {
            return;
        }
        int original = getPositionForView(dragView);
        int target = pointToPosition(hoverBounds.centerX(), hoverBounds.centerY());
        if (target == INVALID_POSITION || target == original || original == INVALID_POSITION) {
            return;
        }
        ((SizeListener) getAdapter()).onSizeChanged(original, target);
        downX = lastX;
        downY = lastY;
        OffsetCallback move;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            move = new ScrollMoveAnimator(this, deltaY, deltaX);
        } else if (isDragAnimationEnabled()) {
            move = new ItemMoveAnimator(this, deltaY, deltaX);
        } else {
            move = new OffsetUpdater(this, deltaY, deltaX);
        }
        move.applyOffset(original, target);
    }

    /** Scrolls the grid when the picture reaches its top or bottom edge. */
    private void scrollAtEdge() {
        int amount = (int) (SCROLL_AMOUNT_AT_EDGE * getResources().getDisplayMetrics().density);
        int offset = computeVerticalScrollOffset();
        if (hoverBounds.top <= 0 && offset > 0) {
            smoothScrollBy(-amount, 0);
        } else if (hoverBounds.bottom >= getHeight()
                && offset + computeVerticalScrollExtent() < computeVerticalScrollRange()) {
            smoothScrollBy(amount, 0);
        }
    }

    /** The finger is lifted: the picture settles into the dragged item's cell. */
    private void endDrag() {
        View view = getViewHolderByType(viewMode);
        if (view == null || !dragging) {
            cancelDrag();
            return;
        }
        dragging = false;
        hoverBounds.offsetTo(view.getLeft(), view.getTop());
        if (isDragAnimationEnabled()) {
            ObjectAnimator settle = ObjectAnimator.ofObject(hoverCell, "bounds", new RectEvaluator(this), hoverBounds);
            settle.addUpdateListener(new InvalidateUpdateListener(this));
            settle.addListener(new DragAnimationListener(this, view));
            settle.start();
        } else {
            hoverCell.setBounds(hoverBounds);
            completeDragAnimation(view);
        }
    }

    private void cancelDrag() {
        if (dragging) {
            completeDragAnimation(getViewHolderByType(viewMode));
        }
        dragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (isDragging && isEnabled()) {
                    layoutChildren();
                    getDragView(pointToPosition(downX, downY));
                } else if (!isEnabled()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                if (dragging) {
                    hoverBounds.offsetTo(hoverStartBounds.left + lastX - downX + offsetX,
                            hoverStartBounds.top + lastY - downY + offsetY);
                    hoverCell.setBounds(hoverBounds);
                    invalidate();
                    switchCells();
                    scrollAtEdge();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dropped = hoverCell != null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    endDrag();
                } else {
                    cancelDrag();
                }
                if (dropped && dragListener != null) {
                    dragListener.onChange();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
