/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, forwarding moves to an
 * adapter and selection changes to view holders. Dragging starts on long press. The adapter must
 * implement MoveHelperAdapter to apply each position swap. Holders that implement TouchViewHolder
 * are told when they are picked up and released. Grid layouts allow dragging in all four
 * directions, and other layouts allow it only vertically.
 */
package com.bellarel.bellarel.Utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragItemTouchHelper extends ItemTouchHelper.Callback {

    private final MoveHelperAdapter mAdapter;

    public DragItemTouchHelper(MoveHelperAdapter moveHelperAdapter) {
        this.mAdapter = moveHelperAdapter;
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // In a grid, neighbours sit beside an item as well as above and below it, so horizontal
        // drag is needed to reach them.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap. Returning false leaves both in place, and the
        // adapter is not called.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // ItemTouchHelper may call this many times during one drag. Each call hands the adapter a
        // single step from the source's current position to the target's.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }


    public static final float ALPHA_FULL = 1.0f;

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Holders that do not implement TouchViewHolder can still be dragged; they just get no
            // selection callback.
            if (viewHolder instanceof TouchViewHolder) {
                TouchViewHolder itemViewHolder = (TouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resetting alpha undoes any fade applied in onChildDraw, since the view is recycled and
        // would otherwise keep its partial transparency.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof TouchViewHolder) {
            TouchViewHolder itemViewHolder = (TouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public interface TouchViewHolder {
        void onItemSelected();
        void onItemClear();
    }


    public interface MoveHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
