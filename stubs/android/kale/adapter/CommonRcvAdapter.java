// Stand-in for the kale CommonAdapter library's CommonRcvAdapter: a RecyclerView adapter that makes an AdapterItem per row (createItem), inflates its layout and hands it the row's data.
package kale.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.item.AdapterItem;
import kale.adapter.util.IAdapter;

public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<CommonRcvAdapter.RcvAdapterItem>
        implements IAdapter<T> {

    private List<T> data;

    /** The list may be null: the adapter is then empty until setData. */
    protected CommonRcvAdapter(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    /** Makes the item of one row; every row has the same type here. */
    public abstract AdapterItem createItem(Object type);

    @Override
    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RcvAdapterItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // createItem always gets Integer 0 here; the library passes the row's getItemType result.
        AdapterItem item = createItem(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        return new RcvAdapterItem(view, item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RcvAdapterItem holder, int position) {
        holder.item.handleData(data.get(position), position);
    }

    static class RcvAdapterItem extends RecyclerView.ViewHolder {

        final AdapterItem item;

        RcvAdapterItem(View view, AdapterItem item) {
            super(view);
            this.item = item;
            item.bindViews(view);
            item.setViews();
        }
    }
}
