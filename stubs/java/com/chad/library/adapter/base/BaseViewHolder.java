// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder (com.chad.library.adapter.base).
package com.chad.library.adapter.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (V) v;
    }

    public BaseViewHolder setText(int id, CharSequence s) {
        TextView v = getView(id);
        v.setText(s);
        return this;
    }

    public BaseViewHolder setImageDrawable(int id, Drawable d) {
        ImageView v = getView(id);
        v.setImageDrawable(d);
        return this;
    }
}
