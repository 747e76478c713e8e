/*
 * Lets the user long-press a grid cell and drag it to another slot, with the adapter doing the
 * reordering. dispatchTouchEvent records the press point first. The long-click then snapshots the
 * pressed cell into a bitmap and marks its position. onTouchEvent carries the drag across cells
 * through the adapter's reorderItems and setHideItem, and dispatchDraw paints the snapshot under
 * the finger. The delete-button flag is static, so every instance shares it.
 */
package com.cyvato.novelreader.Utils.Reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 书架：长按显示删除按钮并拖动书本排序，adapter需实现DragGridListener
 */
public class DragGridView extends GridView {
    private static boolean isShowDeleteButton = false;
    //第一本书在窗口中的位置
    public int[] firstLocation = new int[2];

    private DragGridListener listener;
    private Bitmap dragBitmap;
    /**
     * INVALID_POSITION means no drag is running, and onTouchEvent then falls back to plain
     * GridView handling.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * offsetX and offsetY keep the finger's grip inside the cell. With the cell's left at 100 and
     * the press at 130, offsetX is 30, so at moveX 200 the snapshot is drawn from 170.
     */
    private int downX, downY, moveX, moveY, offsetX, offsetY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                setIsShowDeleteButton(true);
                startDrag(view, position);
                return true;
            }
        });
    }

    public static void setIsShowDeleteButton(boolean isShow) {
        isShowDeleteButton = isShow;
    }

    public static boolean getShowDeleteButton() {
        return isShowDeleteButton;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement DragGridListener; any other adapter makes this cast throw
        // ClassCastException.
        listener = (DragGridListener) adapter;
    }

    private void startDrag(View view, int position) {
        // A cell with no size yields no snapshot; the drag still runs, only without the floating
        // image.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(dragBitmap));
        }
        dragPosition = position;
        offsetX = downX - view.getLeft();
        offsetY = downY - view.getTop();
        moveX = downX;
        moveY = downY;
        //拖动时不让ViewPager翻页
        getParent().requestDisallowInterceptTouchEvent(true);
        listener.setHideItem(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The long-click arrives later without coordinates, so the press point is stored here,
        // before the list handles the event, for startDrag to use.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                int position = pointToPosition(moveX, moveY);
                // A move over a gap or over the same cell changes nothing. Entering another cell,
                // say from 2 to 5, has the adapter reorder 2 to 5 and hide 5, which becomes the
                // dragged slot.
                if (position != INVALID_POSITION && position != dragPosition) {
                    listener.reorderItems(dragPosition, position);
                    listener.setHideItem(position);
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // GridView still sees the release so its own touch state ends;
                // setHideItem(INVALID_POSITION) then reveals every cell.
                super.onTouchEvent(ev);
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                listener.setHideItem(INVALID_POSITION);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // firstLocation is refreshed on each layout with the window position of the first
            // visible child.
            getChildAt(0).getLocationInWindow(firstLocation);
        }
    }
}
