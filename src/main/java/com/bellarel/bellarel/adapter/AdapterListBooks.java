/*
 * Binds Book entries to rows that show the name and author, and passes taps and long presses to an
 * optional OnClickListener with the current adapter position. Selection state is a
 * SparseBooleanArray of positions. toggleSelection, SelectAll and clearSelections change it and
 * refresh the affected rows, onBindViewHolder reads it to choose each row's background, and
 * getSelectedItemCount and getSelectedItems report it. The keys are positions, not books, so
 * removing or moving rows leaves the keys where they were.
 */
package com.bellarel.bellarel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Book rows (name and author) with a multi-selection kept by position; selected rows are tinted.
 */
public class AdapterListBooks extends RecyclerView.Adapter<AdapterListBooks.ViewHolder> {

    private final Context ctx;
    private final List<Book> items;
    /**
     * Only selected positions are stored, always with true. Deselecting deletes the key, so size()
     * equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onItemClick(View view, Book book, int pos);

        void onItemLongClick(View view, Book book, int pos);
    }

    public AdapterListBooks(Context context, List<Book> items) {
        this.ctx = context;
        this.items = items;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView author;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            author = v.findViewById(R.id.author);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Book book = items.get(position);
        holder.name.setText(book.getName());
        holder.author.setText(book.getAuthorName());
        // get(position, false) treats a position that was never toggled as unselected. The
        // transparent background is set explicitly because a recycled view may still carry the
        // tint of the row it last showed.
        holder.itemView.setBackgroundColor(selectedItems.get(position, false)
                ? ContextCompat.getColor(ctx, R.color.adapter_row_selected) : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (onClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onClickListener.onItemClick(view, items.get(pos), pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = holder.getAdapterPosition();
                if (onClickListener == null || pos == RecyclerView.NO_POSITION) return false;
                onClickListener.onItemLongClick(view, items.get(pos), pos);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Book getItem(int position) {
        return items.get(position);
    }

    /**
     * Calling this twice on the same position first adds it and then deletes it again. Only that
     * one row is rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Puts every index from 0 to size − 1; with 3 books the keys become 0, 1 and 2. A full refresh
     * follows because any row's tint may change.
     */
    public void SelectAll() {
        for (int i = 0; i < items.size(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * This counts keys, which equals the number of selected rows because deselection deletes a key
     * instead of storing false.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come back in ascending order because SparseBooleanArray keeps its keys sorted;
     * toggling 4 and then 1 gives [1, 4].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> list = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            list.add(selectedItems.keyAt(i));
        }
        return list;
    }
}
