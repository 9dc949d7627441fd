// Stand-in for Android Auto Image Slider (com.smarteist.autoimageslider): the pages' adapter, in the
// library's shape (a holder per page, created and bound by the SliderView).
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private Runnable dataSetObserver;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        if (dataSetObserver != null) dataSetObserver.run();
    }

    void setDataSetObserver(Runnable observer) {
        dataSetObserver = observer;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
