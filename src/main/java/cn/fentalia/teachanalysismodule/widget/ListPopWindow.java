/*
 * A popup window showing a vertical list of PopBean titles, with an optional label above the list
 * and an optional label below it. The constructor stores the listeners, data and labels and then
 * builds everything in initView. initView inflates the layout, sets size and focus, and shows or
 * hides the labels and the divider. It then builds the adapter and wires the taps. Item taps go to
 * OnPopItemClickListener with their index, and taps on the bottom label go to
 * OnBottomTextviewClickListener. Releasing a touch below the top edge of the bottom label
 * dismisses the popup.
 */
package cn.fentalia.teachanalysismodule.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.model.PopBean;

import java.util.List;

import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.widget.MultiRecyclerView;

/**
 * ListPopWindow：PopupWindow 封装好的列表
 *
 */

public class ListPopWindow extends PopupWindow {

    private Context context;
    private OnPopItemClickListener itemClickListener;
    private OnBottomTextviewClickListener bottomClickListener;
    private View contentView;
    private MultiRecyclerView recyclerView;
    private TextView firstTextView;// 上部分textView
    private TextView bottomTextView;// 下部分textView
    private View dividerView; //分隔线
    private String firstLabel;
    private String bottomLabel;
    private List<PopBean> popBeans;
    private BaseAdapter adapter;

    /**
     * The contentView argument is held only until initView replaces it with the inflated
     * list_popwindow layout. popBeans is kept by reference, and the adapter reads it on every
     * bind, so later changes to that list show after a refresh.
     */
    public ListPopWindow(Context context, OnPopItemClickListener itemClickListener,
                         OnBottomTextviewClickListener bottomClickListener, View contentView,
                         List<PopBean> popBeans, String bottomLabel, String firstLabel) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.contentView = contentView;
        this.popBeans = popBeans;
        this.bottomClickListener = bottomClickListener;
        this.firstLabel = firstLabel;
        this.bottomLabel = bottomLabel;
        initView();  //初始化各组件
    }
    /**
     * 初始化popWindow视图
     */
    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.list_popwindow, null);
        setContentView(contentView);
        recyclerView= (MultiRecyclerView) contentView.findViewById(R.id.lv_popwindow);
        // Load-more is switched off because the whole list is already in popBeans.
        recyclerView.setLoadMoreEnabled(false);
        // 设置宽高
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置获取焦点
        setFocusable(true);

        // Any touch released below the top edge of the bottom label dismisses the popup. If that
        // edge is at y 300, releasing at y 320 dismisses and releasing at y 120 does not.
        // Returning true consumes every touch that reaches the content view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.tv_popwindow_bottom).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Applies the width, height and focus set above to the window if it is already showing.
        update();
        dividerView=contentView.findViewById(R.id.view_line1);
        bottomTextView = (TextView) contentView.findViewById(R.id.tv_popwindow_bottom);
        firstTextView = (TextView) contentView.findViewById(R.id.tv_popwindow_first);

        // The top label and its divider appear together, only for a non-empty label; null or ""
        // hides both.
        if (!TextUtils.isEmpty(firstLabel)) {
            firstTextView.setVisibility(View.VISIBLE);
            firstTextView.setText(firstLabel);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            firstTextView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        // The bottom label is shown only when non-empty; null or "" hides it.
        if (!TextUtils.isEmpty(bottomLabel)) {
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setText(bottomLabel);
        } else {
            bottomTextView.setVisibility(View.GONE);
        }

        initAdapter();
        // Bottom-label taps are forwarded on every tap; the popup itself does not dismiss here.
        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomClickListener.onBottomClick();
            }
        });
    }

    private void initAdapter() {
        // The adapter is built on the first call and only refreshed on later calls. Titles and the
        // item count are read straight from popBeans, so the count equals popBeans.size() at bind
        // time.
        if(adapter == null){
            adapter=new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textView=holder.getView(R.id.tv_name);
                    textView.setText(popBeans.get(position).getTitle());
                }
                @Override
                public int getItemType(int position) {
                    return R.layout.item_popwindow;
                }
                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }
                @Override
                public void onItemClick(View view, int position) {
                    // The base handling runs first, then the tapped index goes to the item
                    // listener.
                    super.onItemClick(view, position);
                    itemClickListener.onPopItemClick(view,position);
                }
                @Override
                public int getItemCount() {
                    return popBeans.size();
                }
            };
            // A vertical, non-reversed list; the view state is then set to CONTENT so the recycler
            // shows its items.
            LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(context
                    , LinearLayoutManager.VERTICAL, false);
            recyclerView.setup(staggeredGridLayoutManager, adapter);
            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
        }else {
            adapter.notifyDataSetChanged();
        }

    }


    public interface OnBottomTextviewClickListener {
        void onBottomClick();
    }

    public interface OnPopItemClickListener {
        void onPopItemClick(View view, int pos);
    }
}
