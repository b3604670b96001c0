package cn.fentalia.teachanalysismodule.activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import java.util.Comparator;
import java.util.List;

import cn.fentalia.teachanalysismodule.R;
import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.CorrectionModel;
import fentalia.commonmodule.response.TableDataModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.TopMenuLayout;
import org.jsoup.helper.StringUtil;

/**
 * 发布单题 以及 单题批改页
 */
@Route(path = "/teach/TeachingSendOneQuestionActivity")
public class TeachingSendOneQuestionActivity extends BaseActivity implements View.OnClickListener, TopMenuLayout.IOnTabClick {

    private IconTextView iconTextView;

    private TopMenuLayout topMenu;

    private LinearLayout contentLayout;

    private TextView titleText;


    private TextView rateText;
    private enum QType {DANXUAN, DUOXUAN, PADUAN, ZHUGUAN}





    private class TableAdapter extends BaseAdapter {

        private List<TableDataModel> tableData;

        public TableAdapter(List<TableDataModel> tableData) {
            this.tableData = tableData;
        }

        public void setTableData(List<TableDataModel> tableData) {
            this.tableData = tableData;
            notifyDataSetChanged();
        }

        @Override
        public void convert(BaseViewHolder helper, int position) {
            // position 0 is the header row
            if (position > 0) {
                if ((position - 1) % 2 == 0) {
                    helper.getRootView().setBackgroundColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._ffffff));
                } else {
                    helper.getRootView().setBackgroundColor(ContextCompat.getColor(TeachingSendOneQuestionActivity.this, R.color._F9F9F9));
                }

                List<String> nameList = this.tableData.get(position - 1).getNames();

                String names = nameList != null && !nameList.isEmpty() ? StringUtil.join(nameList, "、") : "";
                helper.setText2(R.id.tvTitle, this.tableData.get(position - 1).getTitle())
                        .setText2(R.id.tvNames, names)
                        .setText2(R.id.tvNumber, this.tableData.get(position - 1).getNumber())
                        .setText2(R.id.tvZhanbi, this.tableData.get(position - 1).getRate());


            }
        }


        @Override
        public int getItemType(int position) {
            return position == 0 ? R.layout.teach_item_table_answer_header :
                    R.layout.teach_item_table_answer;
        }

        @Override
        public boolean isItemClickEnabled() {
            return false;
        }

        @Override
        public int getItemCount() {
            return tableData.size() + 1;
        }
    }


    /**
     * Orders detail beans by their number value ("%" stripped, empty counts as -1).
     */
    public static class NumIndexComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByNumber((CorrectionModel.DetailBean) o1, (CorrectionModel.DetailBean) o2);
        }

        public int compareByNumber(CorrectionModel.DetailBean one, CorrectionModel.DetailBean two) {
            String oneStr = TextUtils.isEmpty(one.getNumber()) ? "-1" : one.getNumber().replace("%", "");
            String twoStr = TextUtils.isEmpty(two.getNumber()) ? "-1" : two.getNumber().replace("%", "");

            return Integer.parseInt(oneStr) > Integer.parseInt(twoStr) ? 1 :
                    Integer.parseInt(oneStr) == Integer.parseInt(twoStr) ? 0 : -1;
        }
    }
}
