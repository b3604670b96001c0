/*
 * Shows an "add page" area; tapping it drops down a PopupWindow listing three file sources built
 * by initFileTypes. Choosing the album opens PhotoPicker, hands the chosen paths to
 * photoSelectListener and sets selected index 0 on the host; the two resource choices set index 1
 * and navigate by ARouter path. The row position, the SelectFileType type and the switch case
 * number are the same value, so the list order and the switch must change together. The host
 * activity must be a TeachingQuestionCardSetActivity, and initData must run before the area is
 * tapped because it prepares the inflater and the list.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.fentalia.teachanalysismodule.R;
import cn.fentalia.teachanalysismodule.activity.TeachingQuestionCardSetActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnResultListener;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseFragment;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;

/**
 * 备课-->自建题卡一页文件选择视图
 */

public class TeachingSetQuestionCardFileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Anchor for the dropdown; its measured width also becomes the popup width.
     */
    private LinearLayout addQuestionLayout;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private BaseAdapter adapter;
    /**
     * Popup rows in display order; onItemClick interprets a row by its position in this list.
     */
    private List<SelectFileType> fileTypes = new ArrayList<>();
    private OnBackPressInterface backPressInterface;
    /**
     * Receives the album picker result; it must be set before the album row is used, because the
     * result is passed to it without a null check.
     */
    public interface OnPhotoSelectListener{
        public void onPhotoSelected(List<String> photos);
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener photoSelectListener) {
        this.photoSelectListener = photoSelectListener;
    }

    private OnPhotoSelectListener photoSelectListener;

    public TeachingSetQuestionCardFileFragment() {

    }

    /**
     * The bundle stays empty; no argument is read back.
     */
    public static TeachingSetQuestionCardFileFragment newInstance() {
        Bundle bundle = new Bundle();
        TeachingSetQuestionCardFileFragment fragment = new TeachingSetQuestionCardFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.teach_fragment_question_card_file;
    }

    @Override
    public void initView(View view) {
        addQuestionLayout = findView(view, R.id.add_question_lt);
    }


    @Override
    public void initData() {
        addQuestionLayout.setOnClickListener(this);
        // 此处以LayoutInflater为例
        inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Appends three entries each time it runs.
        initFileTypes();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.add_question_lt) {// 添加自建题卡页
            showFileTypePopup();
        }
    }

    public void setOnBackPressInterface(OnBackPressInterface backPressInterface) {
        this.backPressInterface = backPressInterface;
    }



    /**
     * 文件类型选择
     */
    private void showFileTypePopup() {

        // The popup shows the inner layout found by id, not the inflated root.
        View popview = inflater.inflate(R.layout.teach_recycler_select_file_type, null);
        LinearLayout listView = (LinearLayout) popview.findViewById(R.id.input_select_listlayout);
        RecyclerView fileTypeCycler = (RecyclerView) popview.findViewById(R.id.rSelectFileDownpull);
        fileTypeCycler.setLayoutManager(new LinearLayoutManager(getActivity()
                , LinearLayoutManager.VERTICAL, false));
        fileTypeCycler.setHasFixedSize(true);
        fileTypeCycler.setVerticalScrollbarPosition(0);

        // A new adapter is built on every open; it reads fileTypes live for both row count and
        // labels.
        adapter = new BaseAdapter() {

            @Override
            public void convert(BaseViewHolder viewHolder, int position) {

                viewHolder.setText2(R.id.item_select_file_type_tv, fileTypes.get(position).getName());

            }

            @Override
            public int getItemType(int i) {
                return R.layout.item_file_type_select;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return fileTypes.size();
            }

            @Override
            public void onItemClick(View itemView, int picturePosition) {
                // Positions match the types set in initFileTypes: 0 album, 1 lesson resources, 2
                // U-disk; other positions only dismiss.
                switch (picturePosition) {

                    case 0://相册
                        // Allows up to 9 photos here, independent of any count already chosen
                        // elsewhere.
                        PhotoPicker.with(getActivity()).type("photo").maxCount(9).c(false).d(true).shareEnabled(false).videoEnabled(false)
                                .start(new OnResultListener() {
                                    @Override
                                    public void onPhotos(ArrayList<String> photos) {
                                        for (int i = 0; i < photos.size(); i++) {
                                            Logger.log(photos.get(i));
                                        }

                                        // The host is told index 0 only inside the result
                                        // callback, after the paths have been handed on.
                                        photoSelectListener.onPhotoSelected(photos);
                                        ((TeachingQuestionCardSetActivity)(getActivity())).setSelectedIndex(0);

                                    }
                                });
                        break;
                    case 1://备课资源
                        ((TeachingQuestionCardSetActivity)(getActivity())).setSelectedIndex(1);
                        ARouter.getInstance().build("/teach/TeachingResourceShowActivity").navigation();
                        break;

                    case 2://U盘资源
                        ((TeachingQuestionCardSetActivity)(getActivity())).setSelectedIndex(1);
                        ARouter.getInstance().build("/teach/TeachingUdiskActivity").navigation();
                        break;
                }
                // Every row click closes the popup, whatever branch ran.
                popupWindow.dismiss();
            }
        };

        fileTypeCycler.setAdapter(adapter);
        // 第一个参数：需要填充的view
        // 第二个参数：重写的宽度，注意要用像素大小。如果需要填充父容器宽度，一般这样写getWindowManager().getDefaultDisplay().getWidth()
        // 第三个参数：重写的高度，注意要用像素大小
        // 第四个参数：是否能获取得到焦点
        popupWindow = new PopupWindow(listView, addQuestionLayout.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        // 使得点击非内容区域能 dismiss pop
        //让popupwindw获取焦点
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(cn.fentalia.mainmodule.R.color._F9F9F9)));

        // Outside touches and focus let a tap elsewhere or the back key close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        // 参照某个组件显示效果
        popupWindow.showAsDropDown(addQuestionLayout, 0, 0);


    }

    /**
     * 初始化文件类型列表
     */
    private void initFileTypes() {

        // Three entries with type equal to i; a fourth would also need a case here and in
        // onItemClick.
        for (int i = 0; i < 3; i++) {
            SelectFileType selectFileType = new SelectFileType();
            selectFileType.setType(i);
            switch (i) {
                case 0:
                    selectFileType.setName("相册");
                    break;
                case 1:
                    selectFileType.setName("备课资源");
                    break;
                case 2:
                    selectFileType.setName("电脑U盘");
                    break;

            }

            fileTypes.add(selectFileType);
        }
    }

    /**
     * Declares no methods; the instance stored by setOnBackPressInterface is never called here.
     */
    public interface OnBackPressInterface {

    }


    /**
     * The adapter reads only name; type is stored but not read back.
     */
    private static class SelectFileType {
        private int type;
        private String name;

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
