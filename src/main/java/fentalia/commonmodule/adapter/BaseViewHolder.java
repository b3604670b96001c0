/*
 * Wraps an item view for RecyclerView and caches child lookups by id. The chainable setters
 * (setText2, setTextColor2, setBackground2, setVisibility2) each resolve their view through
 * getView and return the holder, so calls can be chained.
 */
package fentalia.commonmodule.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BaseViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Maps a view id to the found child view; the cache stays valid because the item's view tree
     * stays with this holder.
     */
    protected final SparseArray<View> views = new SparseArray<View>();
    protected View contentView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    /**
     * Will get  view by ID
     *
     * @param viewID view ID
     * @param <T> view Type
     * @return default view type
     */
    public <T extends View> T getView(@IdRes int viewID){
        View view = views.get(viewID);
        if(view == null){
            // A missing id yields null, which is stored but reads back as null, so that id is
            // searched again on each call.
            view = contentView.findViewById(viewID);
            views.put(viewID,view);
        }

        // Unchecked cast: the caller's expected type decides T, and a mismatch throws
        // ClassCastException where the result is assigned.
        return (T)view;
    }

    /**
     *
     * @return Content View
     */
    public View getRootView(){
        return contentView;
    }


    public BaseViewHolder setBackground2(@IdRes int viewID,Drawable drawable)
    {
        getView(viewID).setBackground(drawable);
        return this;
    }

    /**
     * Set text for a TextView
     *
     * @param viewId the view id
     * @param value  the text
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setText2(@IdRes int viewId, String value)
    {
        // The id must name a TextView, or this assignment throws ClassCastException.
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setVisibility2(@IdRes int viewID,@Visibility int visibily){

        // Values other than the three constants fall through and leave the view unchanged; the
        // holder is still returned.
        switch (visibily){
            case View.VISIBLE:
                getView(viewID).setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                getView(viewID).setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                getView(viewID).setVisibility(View.GONE);
                break;
        }

        return this;
    }

    /**
     * Set text color for a TextView.
     */
    public BaseViewHolder setTextColor2(int viewId, int textColor)
    {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * SOURCE retention makes this a lint-only check on int arguments; nothing of it remains at
     * runtime.
     */
    @IntDef({ View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility{

    }


}
