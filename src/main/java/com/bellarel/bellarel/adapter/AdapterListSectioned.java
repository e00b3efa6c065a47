/*
 * Shows Category entries using two view types chosen by each entry's isHeader flag. Header entries
 * use item_section and show only their name as a title. Other entries use item_category, show
 * their name, and pass taps and long presses to an optional listener. getItemViewType and
 * onCreateViewHolder must agree on the two constants, and onBindViewHolder dispatches on the
 * holder class that onCreateViewHolder produced.
 */
package com.bellarel.bellarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.model.Category;
import com.bellarel.bellarel.model.LibraryItem;

import java.util.List;

/**
 * Category list in which categories marked as headers are shown as section titles that do not
 * react to taps; the others are tappable category rows.
 */
public class AdapterListSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the difference between these two values matters; getItemViewType returns one of them
     * and onCreateViewHolder compares against VIEW_SECTION.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_SECTION = 0;

    private final Context ctx;
    private final List<Category> items;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Category category, int position);

        void onItemLongClick(View view, LibraryItem item, int position);
    }

    public AdapterListSectioned(Context context, List<Category> items) {
        this.ctx = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ItemViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title_section;

        SectionViewHolder(View v) {
            super(v);
            title_section = v.findViewById(R.id.title_section);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a header category at position 0 yields VIEW_SECTION (0), so its holder is
        // inflated from item_section; a normal category yields 1 and uses item_category.
        return items.get(position).isHeader() ? VIEW_SECTION : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_SECTION) {
            return new SectionViewHolder(inflater.inflate(R.layout.item_section, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Category category = items.get(position);
        // Section rows return before any listener is attached, so headers never react to taps.
        // Because the two kinds use separate view types, a section holder is never rebound as an
        // item and an item holder never as a section.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).title_section.setText(category.getName());
            return;
        }
        ((ItemViewHolder) holder).name.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured at bind time, and
                // NO_POSITION is ignored.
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
                if (mOnItemClickListener == null || pos == RecyclerView.NO_POSITION) return false;
                // A Category is passed where the interface expects a LibraryItem, which works
                // because Category extends LibraryItem.
                mOnItemClickListener.onItemLongClick(view, items.get(pos), pos);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
