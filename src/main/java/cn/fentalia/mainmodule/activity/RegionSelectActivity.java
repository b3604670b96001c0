/*
 * Lets the user pick a city, either on first launch or later to switch cities, from a grid fetched
 * from the server. A stored first-use flag, true when absent, sets the title and whether a back
 * button shows. loadRegions fetches the list, preselects the current city when not on first use,
 * caches the list and draws a four-column grid in which a tap moves the highlighted selection.
 * Confirm stores the chosen city name. On first use it also clears the flag and opens
 * LoginActivity before finishing. An empty or failed load shows a dialog whose confirm button
 * retries and whose cancel button closes the screen.
 */
package cn.fentalia.mainmodule.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fentalia.mainmodule.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.noober.background.drawable.DrawableCreator;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.LoginHelper;
import fentalia.commonmodule.Utils.RegionInfo;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.RegionModel;
import fentalia.commonmodule.widget.dialog.K12AlertDialog;
import fentalia.commonmodule.widget.recycleview.K12GridAutofitDecoration;

/**
 * 选择"首次"或"切换"城市页
 */
@Route(path = "/main/RegionSelectActivity")
public class RegionSelectActivity extends BaseActivity {
    private RecyclerView regionList;
    private TextView backText;
    private TextView titleText;
    private TextView confirmText;
    private List<RegionModel> regions = new ArrayList<>();
    private int selectedIndex = -1;
    private boolean firstUse;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_region_select;
    }

    @Override
    public void initViews() {
        regionList = findView(R.id.region_select_rv);
        backText = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        confirmText = findView(R.id.confirm);
    }

    @Override
    public void initData() {
        // The default of true means a device that has never stored the key is treated as first
        // use.
        firstUse = SharePrefUtil.getBoolean(RegionSelectActivity.this, "first_use_app_key", true);
        if (firstUse) {
            // On first use the back text is hidden, so leaving the screen from here is done by
            // confirming a city.
            backText.setVisibility(View.GONE);
            titleText.setText("请选择您的城市");
        } else {
            backText.setVisibility(View.VISIBLE);
            titleText.setText("切换城市");
        }
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedIndex stays -1 until a cell is tapped or the current city is found, so
                // confirming with nothing chosen only shows a toast.
                if (selectedIndex == -1) {
                    showToast("请选择城市");
                    return;
                } else {
                    RegionInfo.getInstance().setCurrentRegion(RegionSelectActivity.this, regions.get(selectedIndex).getRegionName());
                    if (firstUse) {
                        // The flag is cleared only after a city is stored, so leaving the
                        // first-use screen without confirming shows it again on the next launch.
                        SharePrefUtil.putBoolean2(RegionSelectActivity.this, "first_use_app_key", false);
                        startPage(LoginActivity.class);//自动进入登录界面
                    }
                    finish();
                }
            }
        });
        loadRegions();
    }

    private void loadRegions() {
        showProgress();
        LoginHelper.getRegionList()
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Observer<List<RegionModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<RegionModel> list) {
                hideProgress();
                regions.clear();
                regions.addAll(list);
                // The preselection runs before showRegions, so the current city is highlighted on
                // the first draw of the grid.
                selectCurrentRegion();//选择当前城市
                RegionInfo.getInstance().saveRegionList(RegionSelectActivity.this, list);
                showRegions();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideProgress();
                showRegions();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void selectCurrentRegion() {
        // Any exception during the lookup is only logged and leaves selectedIndex unchanged, so
        // the grid then shows with no preselection.
        try {
            if (!firstUse) {
                String currentRegion = RegionInfo.getInstance().getCurrentRegion(RegionSelectActivity.this).getRegionName();
                if (!TextUtils.isEmpty(currentRegion) && !(regions.isEmpty())) {
                    for (int i = 0; i < regions.size(); i++) {
                        // Matching is by exact region name, and the first equal name wins.
                        if (regions.get(i).getRegionName().equals(currentRegion)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadError(String module) {
        // Confirm calls loadRegions again, which shows progress and repeats the request; cancel
        // finishes the screen.
        K12AlertDialog.configureAndShow(this, "提示", "城市列表请求失败，请检查网路。", "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadRegions();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    private void showRegions() {
        if (regions.isEmpty()) {
            showLoadError("");
        } else {
            // Every call installs a new grid layout manager and a new adapter that reads the
            // shared regions list and selectedIndex.
            regionList.setLayoutManager(new GridLayoutManager(this, 4));
            regionList.setAdapter(new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView region = (TextView) holder.getView(R.id.item_region_name);
                    region.setText(regions.get(position).getRegionName());
                    // Both styles use a white fill, 4dp corners and a 1dp stroke. The selected
                    // cell gets blue text and a blue stroke; the others get dark text and a light
                    // grey stroke.
                    if (selectedIndex == position) {
                        region.setTextColor(ContextCompat.getColor(RegionSelectActivity.this, R.color._62B4FB));
                        Drawable bgDrawable = new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(RegionSelectActivity.this, 4.0F))//设置圆弧
                                .setSolidColor(Color.parseColor("#ffffff"))//设置背景
                                .setStrokeColor(Color.parseColor("#62B4FB")).setStrokeWidth((float) DisplayUtil.dpToPx(RegionSelectActivity.this, 1.0F))//设置描边
                                .build();
                        region.setBackground(bgDrawable);
                    } else {
                        region.setTextColor(ContextCompat.getColor(RegionSelectActivity.this, R.color._333333));
                        Drawable bgDrawable = new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dpToPx(RegionSelectActivity.this, 4.0F))//设置圆弧
                                .setSolidColor(Color.parseColor("#ffffff"))//设置背景
                                .setStrokeColor(Color.parseColor("#e5e5e5")).setStrokeWidth((float) DisplayUtil.dpToPx(RegionSelectActivity.this, 1.0F))//设置描边
                                .build();
                        region.setBackground(bgDrawable);
                    }
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.main_item_region_select;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return regions.size();
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Tapping the selected cell does nothing; otherwise the index moves and the
                    // whole grid is redrawn so only one cell stays highlighted.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });
            int spacing = 20;
            // The column count of 4 matches the span count given to the GridLayoutManager above.
            regionList.addItemDecoration(new K12GridAutofitDecoration(4, spacing));
        }
    }
}
