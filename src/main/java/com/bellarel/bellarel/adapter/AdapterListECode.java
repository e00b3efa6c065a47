/*
 * Binds Ecode entries to rows that show the code and the name, and wires two optional listeners:
 * one on the code text view and one on the whole row. Each listener receives the row's position at
 * the moment of the tap. A tap is skipped when the listener is unset or the position is
 * NO_POSITION.
 */
package com.bellarel.bellarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.R;
import com.bellarel.bellarel.model.Ecode;

import java.util.List;

/**
 * E-code rows (code and name). A tap on the code goes to the OnClickListener, a tap elsewhere on
 * the row to the OnItemClickListener.
 */
public class AdapterListECode extends RecyclerView.Adapter<AdapterListECode.ViewHolder> {

    private final Context ctx;
    private final List<Ecode> items;
    private OnClickListener onClickListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * This has the same method as OnItemClickListener, but as a separate type it lets a caller
     * attach different handlers for a tap on the code and a tap on the row.
     */
    public interface OnClickListener {
        void onItemClick(View view, Ecode ecode, int pos);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Ecode ecode, int pos);
    }

    public AdapterListECode(Context context, List<Ecode> items) {
        this.ctx = context;
        this.items = items;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ecode;
        TextView name;

        ViewHolder(View v) {
            super(v);
            ecode = v.findViewById(R.id.ecode);
            name = v.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecode, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Ecode item = items.get(position);
        holder.ecode.setText(item.getEcode());
        holder.name.setText(item.getName());

        // Setting a click listener makes the code view clickable, so it consumes its own taps and
        // they never reach the row listener below.
        holder.ecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so the listener gets the row's current index
                // even if rows have shifted since binding.
                int pos = holder.getAdapterPosition();
                if (onClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onClickListener.onItemClick(view, items.get(pos), pos);
                }
            }
        });
        // The row listener receives taps on every part of the row except the code view, which
        // handles its own.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, items.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
