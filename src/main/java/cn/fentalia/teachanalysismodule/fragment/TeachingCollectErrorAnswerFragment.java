/*
 * Shows a dialog listing grading records (grader, graded person, number, reason), lets the teacher
 * tap a row and pick a student from a horizontal popup strip, and returns the edited records
 * through a callback. newInstance packs both lists as serializable arguments; onCreate reads them
 * back and filters and sorts the candidates; onCreateView builds the view once; onActivityCreated
 * sizes it and fills the list. The row adapter and the popup adapter share errorList, correctList
 * and selectedPosition, so a pick in the popup writes into the record of the tapped row. On
 * confirm, one-digit numbers are padded, then duplicates and rows still marked "--" block the
 * callback.
 */
package cn.fentalia.teachanalysismodule.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentalia.teachanalysismodule.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.YiChangNameModel;

/**
 * 显示异常批改记录并可重新选择学号的对话框
 */
public class TeachingCollectErrorAnswerFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Inflated once and reused on later onCreateView calls, which is why it is detached from any
     * old parent before being returned.
     */
    private View rootView;

    /**
     * Edited in place by popup picks and padding; this same list instance is what onConfirm
     * receives.
     */
    private List<YiChangNameModel> errorList;
    /**
     * Candidate students, minus any whose sequence_no contains "empty", sorted by the same mode
     * switch the popup uses for display.
     */
    private List<StudentDbModel> correctList;

    private RecyclerView recyclerView;
    private TextView closeButton;
    private TextView notButton;
    /**
     * Public and also set by setCallBack; while null, confirm still pads and validates but nothing
     * is reported.
     */
    public ConformCallBack callback;

    private PopupWindow popupWindow;
    /**
     * Index into correctList highlighted in the popup; -1 means none, and each row tap resets it
     * so any candidate can be picked.
     */
    private int selectedPosition = -1;

    //设置参数传值
    public static TeachingCollectErrorAnswerFragment newInstance(List<YiChangNameModel> errorList
            , List<StudentDbModel> correctList) {
        TeachingCollectErrorAnswerFragment fragment = new TeachingCollectErrorAnswerFragment();
        Bundle bundle = new Bundle();
        // These casts need Serializable list types such as ArrayList, otherwise a
        // ClassCastException is thrown here.
        bundle.putSerializable("error_list", (Serializable) errorList);
        bundle.putSerializable("correct_list", (Serializable) correctList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must come from newInstance: without arguments getArguments() is null and
        // this line fails.
        errorList = (List<YiChangNameModel>) getArguments().getSerializable("error_list");
        correctList = (List<StudentDbModel>) getArguments().getSerializable("correct_list");
        // Sorting here, before any view exists, keeps popup positions stable for its whole life.
        sortCorrectList();

    }

    private void sortCorrectList() {
        if (this.correctList != null && !this.correctList.isEmpty()) {
            for (int i = 0; i < this.correctList.size(); i++) {
                if (this.correctList.get(i).getSequence_no().contains("empty")) {
                    // After a removal the next element shifts into slot i, so i is stepped back to
                    // check that slot again; e.g. [emptyA, emptyB, c] removes index 0, then
                    // rechecks index 0 and removes emptyB.
                    this.correctList.remove(i);
                    --i;
                }
            }
            Collections.sort(this.correctList, new Comparator<StudentDbModel>() {
                @Override
                public int compare(StudentDbModel studentDbModel, StudentDbModel t1) {
                    if(!BaseApplication.isSingleLogin){
                        // String comparison, so "10" sorts before "9" unless numbers share a fixed
                        // width.
                        return studentDbModel.getSequence_no().compareTo(t1.getSequence_no());
                    }else{
                        if(SharePrefUtil.getBoolean(getActivity(),"isSwitched",false)){
                            // Only single-login mode with the "isSwitched" preference on orders by
                            // kid, matching the popup, which then shows kid.
                            return studentDbModel.getKid().compareTo(t1.getKid());
                        }else{
                            return studentDbModel.getSequence_no().compareTo(t1.getSequence_no());
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, so it stays ahead of returning the view.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.teach_pop_quesition_rate, container);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.yichang_name_recycler);
            closeButton = (TextView) rootView.findViewById(R.id.tvClose);
            notButton = (TextView) rootView.findViewById(R.id.tvNot);
            closeButton.setOnClickListener(this);
            notButton.setOnClickListener(this);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // A view that still has a parent cannot be attached again, so the cached root is
            // detached first.
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvClose) {

            // Padding runs first so "1" and "01" both become "01" and are caught by the duplicate
            // check; it changes the records even when validation then fails.
            padNumbers();
            // The duplicate check comes before the "--" check, so with both problems only the
            // duplicate message appears.
            if (!hasUniqueNumbers()) {
                Toast.makeText(getActivity(), "有重复的学号", Toast.LENGTH_SHORT).show();
            } else if (!allReviewed()) {
                Toast.makeText(getActivity(), "有不存在的学号", Toast.LENGTH_SHORT).show();
            } else if (this.callback != null) {
                this.callback.onConfirm(this.errorList);
            }
        } else if (id == R.id.tvNot) {
            if (this.callback != null) {
                this.callback.onCancel();
            }
        }

    }

    //检查是否有重复的学号
    private boolean hasUniqueNumbers() {
        List<String> temp = new ArrayList<>();
        for (YiChangNameModel model : this.errorList) {
            temp.add(model.getNumber());
        }
        // A set drops repeats, so sizes differ exactly when some number repeats: ["01","02","01"]
        // gives 3 versus 2.
        if (temp.size() != new HashSet(temp).size()) {
            return false;
        }
        return true;
    }

    // 是否所有的学号都已确认
    private boolean allReviewed() {
        for (YiChangNameModel model : this.errorList) {
            // "--" marks a record whose graded person has not been assigned yet; one such row
            // blocks confirmation.
            if (model.getBei_pi_gai_ren().equals("--")) {
                return false;
            }
        }
        return true;
    }

    //单个数字前面加0
    private void padNumbers() {
        for (YiChangNameModel model : this.errorList) {
            // Only single characters are padded: "7" becomes "07", while "12" and "" are left as
            // they are.
            if (model.getNumber().length() == 1) {
                model.setNumber("0" + model.getNumber());
            }
        }
    }

    // 设置回调事件
    public void setCallBack(TeachingCollectErrorAnswerFragment.ConformCallBack callback) {
        this.callback = callback;
    }

    //回调接口
    public interface ConformCallBack {
        void onConfirm(List<YiChangNameModel> errorList);

        void onCancel();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 重新设置对话框的大小
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Half the screen in each direction; index 0 is used as width and 1 as height.
        layoutParams.width = DisplayUtil.getScreenSize(getActivity())[0] / 2;
        layoutParams.height = DisplayUtil.getScreenSize(getActivity())[1] / 2;
        rootView.setLayoutParams(layoutParams);
        // Outside touches must not close the dialog, so it ends through the two buttons.
        this.getDialog().setCanceledOnTouchOutside(false);
        // The list is filled only after the dialog's size is set.
        setupErrorList();
    }

    //设置异常列表
    private void setupErrorList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // Position 0 is the header row, so data rows are offset by one: with 3 records the
                // count is 4 and position 2 shows errorList[1].
                if (position != 0) {
                    TextView pigai = (TextView) holder.getView(R.id.pigai);
                    TextView beipigai = (TextView) holder.getView(R.id.beipigai);
                    TextView number = (TextView) holder.getView(R.id.number);
                    TextView reson = (TextView) holder.getView(R.id.reson);
                    pigai.setText(errorList.get(position - 1).getPi_gai_ren());
                    beipigai.setText(errorList.get(position - 1).getBei_pi_gai_ren());
                    number.setText(errorList.get(position - 1).getNumber());
                    reson.setText(errorList.get(position - 1).getReson());
                }
            }

            @Override
            public int getItemType(int position) {
                return position == 0 ? R.layout.teach_item_yichang_top : R.layout.teach_item_yichang;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return errorList.size() + 1;
            }

            @Override
            public void onItemClick(View v, int position) {
                // The header row opens no popup.
                if (position == 0) {
                    return;
                }
                // Cleared so the new popup highlights nothing and its first pick always passes the
                // repeat-tap check.
                selectedPosition = -1;
                showNumberPopup(v, position - 1);
            }
        });
    }


    //弹出学号列表条子
    private void showNumberPopup(View itemView, final int errorPosition) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.teach_collect_number_popup, null);
        // Measuring with unspecified specs sizes the content before the popup is created.
        popupView.measure(0, 0);
        RecyclerView rlvPopup = (RecyclerView) popupView.findViewById(R.id.rlvPopup);
        // Popup width is half the screen; height follows the content.
        popupWindow = new PopupWindow(popupView, DisplayUtil.getScreenSize(getActivity())[0] / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable lets the focusable popup close on an outside touch or Back on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        rlvPopup.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView tvName = (TextView) holder.getView(R.id.tvName);
                TextView tvNumber = (TextView) holder.getView(R.id.tvNumber);
                // Same three-way branch as the comparator and onItemClick, so shown, sorted and
                // stored values agree; in switched single-login mode both texts show kid.
                if(BaseApplication.isSingleLogin){
                    if(SharePrefUtil.getBoolean(getActivity(),"isSwitched",false)){
                        //显示编号
                        tvName.setText(correctList.get(position).getKid());
                        tvNumber.setText(correctList.get(position).getKid());
                    }else{
                        //显示姓名
                        tvName.setText(correctList.get(position).getName());
                        tvNumber.setText(correctList.get(position).getSequence_no());
                    }
                }else{
                    //同时显示姓名和学号
                    tvName.setText(correctList.get(position).getName());
                    tvNumber.setText(correctList.get(position).getSequence_no());
                }

                // The picked candidate is drawn white on a colored background, the rest dark on
                // white.
                if (selectedPosition == position) {
                    tvName.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    tvNumber.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    holder.getRootView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._F97871));
                } else {
                    tvName.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
                    tvNumber.setTextColor(ContextCompat.getColor(getActivity(), R.color._333333));
                    holder.getRootView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                }
            }

            @Override
            public int getItemType(int position) {
                return R.layout.teach_item_popup_number;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public int getItemCount() {
                return correctList.size();
            }

            @Override
            public void onItemClick(View v, int position) {
                // A repeat tap on the highlighted candidate does nothing.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    if(BaseApplication.isSingleLogin){
                        if (SharePrefUtil.getBoolean(getActivity(),"isSwitched",false)) {
                            //显示编号
                            errorList.get(errorPosition).setNumber(correctList.get(position).getKid());
                            // In switched mode kid is written as both number and graded person, so
                            // the row no longer holds "--".
                            errorList.get(errorPosition).setBei_pi_gai_ren(correctList.get(position).getKid());
                        }else{
                            //显示姓名
                            errorList.get(errorPosition).setNumber(correctList.get(position).getSequence_no());
                            errorList.get(errorPosition).setBei_pi_gai_ren(correctList.get(position).getName());
                        }
                    }else{
                        //总是显示学号
                        errorList.get(errorPosition).setNumber(correctList.get(position).getSequence_no());
                        errorList.get(errorPosition).setBei_pi_gai_ren(correctList.get(position).getName());
                    }
                    // Redraws the highlight in the popup, then the main list so the tapped row
                    // shows the new values.
                    notifyDataSetChanged();
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // The popup closes after one pick; tapping the row again creates a new one.
                    popupWindow.dismiss();
                }
            }


        });
        // Candidates scroll sideways as a strip.
        rlvPopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Anchored under the tapped row and shifted up by 30 pixels.
        popupWindow.showAsDropDown(itemView, 0, -30);
    }
}
