/*
 * Adapts RecyclerView binding to BaseViewHolder. onCreateViewHolder inflates the view type as a
 * layout resource. onBindViewHolder casts the holder, wires click and long-click on the item root
 * when enabled, and then hands off to the subclass's convert. Subclasses supply getItemType, which
 * must return a layout id, along with convert and isItemClickEnabled.
 */
package fentalia.commonmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends RecyclerView.Adapter
{
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns the BaseViewHolder from
        // inflateViewHolder; an override that returns another holder type would fail here.
        bindViewHolder((BaseViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        // viewType is passed to inflate as a layout resource id, so getItemType must return one.
        // attachToRoot false leaves adding the view to RecyclerView.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,parent,false));
    }

    public void bindViewHolder(final BaseViewHolder holder, final int position){
        //添加 item事件
        if(isItemClickEnabled()){
            holder.getRootView().setClickable(true);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so a moved
                    // item reports its current index; NO_POSITION, as for a removed item, is
                    // ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onItemClick(v,pos);
                    }
                }
            });
            holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onItemLongClick(v,pos);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        convert(holder,position);
    }

    public abstract void convert(BaseViewHolder holder, int position);

    public abstract boolean isItemClickEnabled();

    public abstract int getItemType(int position);

    public void onItemClick(View view,int position) {

    }

    public void onItemLongClick(View view,int position) {

    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }
}
