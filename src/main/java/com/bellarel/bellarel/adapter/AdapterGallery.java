/*
 * Binds Gallery entries to rows that show the name and either a folder label or the entry's type.
 * Taps and long presses go to one optional OnItemClickListener together with the row's current
 * position. A touch-down on a row's drag handle passes the holder to an optional
 * OnStartDragListener. When DragItemTouchHelper then reports a move, onItemMove swaps the entries
 * in the list, rewrites the sort keys for the range that moved, and notifies the RecyclerView.
 */
package com.bellarel.bellarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.Utils.DragItemTouchHelper;
import com.bellarel.bellarel.db.DatabaseHelper;
import com.bellarel.bellarel.model.Gallery;

import java.util.Collections;
import java.util.List;

/**
 * Gallery rows (folders and PDF entries). Touching a row's handle asks the drag listener to start
 * a drag, and DragItemTouchHelper moves rows through onItemMove.
 */
public class AdapterGallery extends RecyclerView.Adapter<AdapterGallery.ViewHolder>
        implements DragItemTouchHelper.MoveHelperAdapter {

    private final Context ctx;
    /**
     * The caller's list is kept by reference, so the caller also sees every swap made in
     * onItemMove.
     */
    private final List<Gallery> items;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Either listener may stay null; each place that uses one checks for null first.
     */
    private OnStartDragListener mDragStartListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Gallery gallery, int position);

        void onItemLongClick(View view, Gallery gallery, int position);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public AdapterGallery(Context context, List<Gallery> items) {
        this.ctx = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setDragListener(OnStartDragListener dragStartListener) {
        this.mDragStartListener = dragStartListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView type;
        View drag_handle;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            type = v.findViewById(R.id.type);
            drag_handle = v.findViewById(R.id.drag_handle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Gallery gallery = items.get(position);
        holder.name.setText(gallery.getName());
        // An is_book value of 0 marks a folder and shows the adapter_folder string; any other
        // value shows the entry's type text.
        holder.type.setText(gallery.getIs_book() == 0 ? ctx.getString(R.string.adapter_folder) : gallery.getType());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time, so
                // a row moved by dragging reports its current index. NO_POSITION, as during
                // removal, is ignored.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, items.get(pos), pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = holder.getAdapterPosition();
                // Returning false when no listener is set or the position is gone leaves the long
                // press unconsumed.
                if (mOnItemClickListener == null || pos == RecyclerView.NO_POSITION) return false;
                mOnItemClickListener.onItemLongClick(view, items.get(pos), pos);
                return true;
            }
        });
        holder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts a drag, so touching the handle begins it at once with no
                // long press. Returning false lets the rest of the touch continue to the view's
                // normal handling.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mDragStartListener != null) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Example: a move from 1 to 3 swaps the entries at 1 and 3, and the loop then writes sort
        // keys 2, 3 and 4 for positions 1 through 3, so keys start at 1, not 0.
        Collections.swap(items, fromPosition, toPosition);
        // The new order is kept: each row's position becomes its sort_key.
        for (int i = Math.min(fromPosition, toPosition); i <= Math.max(fromPosition, toPosition); i++)
            DatabaseHelper.getInstance(ctx).updateGallerySortKey(i + 1, items.get(i).getId());
        // The RecyclerView is notified only after the list and the database are updated, and every
        // move returns true.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
