/*
 * Drives the equipment login screen. It restores saved credentials and the saved region and tenant
 * choices from SharePrefUtil, lets the user pick a region from a seven-column grid popup and a
 * tenant from a list popup, then logs in through EquipSaveUtil.loginUser and opens
 * EquipSetLessonsActivity. Applying a region copies that region's server address into
 * EquipSaveUtil's base URL and its client and admin credentials into static CommonString fields,
 * and the tenant requests then read both, so a region must be applied before loadTenantList runs.
 * loadTenantList chains three HTTP calls with RxJava on the io scheduler and handles the result on
 * the main thread, where the first returned tenant is selected automatically. The EquipSaveUtil
 * singleton holds the shared selection state (tenant model, tenant index, pending region index,
 * base URL, access token), while preference keys such as REGION_ID, ZUHU_ID and ZUHU_LIST are
 * written only while remembering is on.
 */
package cn.fentalia.sanbumodule;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DisplayUtil;
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.response.HuDongListModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.TenantModel;
import fentalia.commonmodule.widget.IconTextView;
import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

import org.json.JSONObject;

@Route(path = "/sanbu/EquipLoginActivity")
public class EquipLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button loginButton;
    private IconTextView backButton;
    private EditText ipEdit;
    private EditText portEdit;
    private EditText nameEdit;
    private EditText passwordEdit;
    private TextView tenantText;
    private LinearLayout tenantLayout;
    private CheckBox rememberCheckBox;
    private TextView titleText;
    private LinearLayout regionLayout;
    private TextView regionText;
    /**
     * Region row highlighted in the open region popup. It starts from EquipSaveUtil's pending
     * index each time the popup opens and is written back only when OK is pressed, so Cancel or an
     * outside touch leaves the committed region unchanged; -1 means no row is highlighted.
     */
    private int pendingRegionIndex;
    /**
     * Position of the chosen tenant inside EquipSaveUtil's tenant rows, or -1 when none matches.
     * Every assignment is mirrored into EquipSaveUtil.setTenantIndex, which the tenant popup reads
     * to place its check mark.
     */
    private int selectedTenantIndex;
    private int selectedRegionIndex;
    /**
     * Region data restored from the HUDONG_LIST preference in initData; onClick refuses login with
     * a toast while it is null.
     */
    private HuDongListModel.ListBean huDongListModel;
    private boolean isFirst = true;
    /**
     * Set only after a tenant response has been parsed and stored in EquipSaveUtil, and cleared at
     * the start of each load, so onComplete auto-selects a tenant only for the current load.
     */
    private boolean isHasZuhu = false;
    /**
     * Outcome of the region check in loadRegions. It is written inside the Rx chain and read in
     * onComplete: "reset" when the saved REGION_ID is missing from a non-empty list, "success"
     * otherwise, and an empty string before each load.
     */
    private String state = "";

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_equip_login;
    }

    @Override
    public void initView() {
        loginButton = (Button) findView(R.id.btn_login);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        ipEdit = (EditText) findView(R.id.et_ip);
        nameEdit = (EditText) findView(R.id.et_name);
        passwordEdit = (EditText) findView(R.id.et_password);
        portEdit = (EditText) findView(R.id.et_port);
        tenantText = (TextView) findView(R.id.tv_zuhu);
        tenantLayout = (LinearLayout) findView(R.id.ll_zuhu);
        rememberCheckBox = (CheckBox) findView(R.id.cb_login);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        regionLayout = (LinearLayout) findView(R.id.ll_region);
        regionText = (TextView) findView(R.id.tv_region);
    }

    @Override
    public void initData() {
        // The activity itself is the click listener, and onClick dispatches on the view id.
        loginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tenantLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        titleText.setText("互动控制");

        isFirst = true;
        // Tenant list saved by an earlier loadTenantList. It is discarded below when no region
        // data was saved, because the tenant list was fetched from a region's server.
        TenantModel tenant = (TenantModel) SharePrefUtil.getObject(this, "ZUHU_LIST");

        String name = SharePrefUtil.getString(this, "EQUIP_NAME","");
        String password = SharePrefUtil.getString(this, "EQUIP_PASSWORD","");
        // Remembering defaults to on when the preference has never been written.
        boolean isChecked = SharePrefUtil.getBoolean(this, "REMEBER_LOGIN", true);
        String tenantId = SharePrefUtil.getString(this, "ZUHU_ID","");
        int regionId = SharePrefUtil.getInt(this, "REGION_ID", -1);

        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }

        if (!TextUtils.isEmpty(password)) {
            passwordEdit.setText(password);
        }

        // The region row is hidden from the start, so while it stays hidden the region comes only
        // from the saved HUDONG_LIST object.
        regionLayout.setVisibility(View.GONE);
        huDongListModel = (HuDongListModel.ListBean) SharePrefUtil.getObject(this, "HUDONG_LIST");

        // With saved region data, its server URL and credentials are applied first so that a
        // loadTenantList call further down reaches that server. Without it, both selections are
        // reset to -1 and the saved tenant list is dropped.
        if(huDongListModel!=null){
            applySavedRegionServer();
        }else{
            selectedRegionIndex = -1;
            selectedTenantIndex = -1;
            EquipSaveUtil.getInstance().setPendingIndex(selectedRegionIndex);
            EquipSaveUtil.getInstance().setTenantIndex(selectedTenantIndex);
            tenant = null;
        }


        // Looks up the saved ZUHU_ID among the rows' platMark values. Example: ZUHU_ID "B" with
        // rows whose platMarks are "A" and "B" gives index 1 and shows row 1's platmarkName. No
        // match leaves the tenant text empty, which blocks login until a tenant is picked.
        if (tenant!=null) {
            EquipSaveUtil.getInstance().setTenant(tenant);
            boolean isHave = false;
            for (int i=0; i< EquipSaveUtil.getInstance().getTenant().getRows().size(); i++) {
                if (EquipSaveUtil.getInstance().getTenant().getRows().get(i).getPlatMark().equals(tenantId)) {
                    selectedTenantIndex = i;
                    isHave = true;
                    break;
                }
            }
            if(!isHave){
                selectedTenantIndex = -1;
                EquipSaveUtil.getInstance().setTenantIndex(selectedTenantIndex);
            }else{
                EquipSaveUtil.getInstance().setTenantIndex(selectedTenantIndex);
                tenantText.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(selectedTenantIndex).getPlatmarkName());
            }

        } else if(huDongListModel!=null){
            loadTenantList();
        }else{
            // Neither region nor tenant data: only a toast is shown, and login stays blocked by
            // the region check in onClick.
            showToast("地区为空");
        }

        // The restored state is written straight back so REMEBER_LOGIN exists even on first
        // launch. The listener is attached after setChecked, so this initial call does not fire
        // it.
        rememberCheckBox.setChecked(isChecked);
        SharePrefUtil.putBoolean2(this, "REMEBER_LOGIN", rememberCheckBox.isChecked());
        // Keeps the preference in step with the checkbox, because other methods read REMEBER_LOGIN
        // instead of the view.
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePrefUtil.putBoolean2(EquipLoginActivity.this, "REMEBER_LOGIN", isChecked);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in the order region, tenant, user name, password. The first failing check
        // shows its toast, and login() is not called.
        if (id == R.id.btn_login) {
            if (huDongListModel == null) {
                showToast("地区为空");
            } else if (TextUtils.isEmpty(tenantText.getText().toString())){
                showToast("请选择租户");
            } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                showToast("用户名不能为空");
            } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                showToast("密码不能为空");
            } else {
                login();
            }
        } else if (id == R.id.normal_topbar_back) {
            finish();
        } else if (id == R.id.ll_zuhu) {
            // The tenant popup needs a loaded tenant model with rows; otherwise only a toast is
            // shown.
            if (EquipSaveUtil.getInstance().getTenant()!=null&&EquipSaveUtil.getInstance().getTenant().getRows()!=null) {
                showTenantPopup(tenantLayout);
            } else {
                showToast("租户为空");
            }
        } else if (id == R.id.ll_region) {
            loadRegions();
        }
    }

    /**
     * Refreshes the region list through EquipSaveUtil.fetchHuDongList, then checks on the io
     * thread whether the saved REGION_ID is still present before opening the region popup.
     * Example: a saved REGION_ID of 5 with list ids 3 and 7 sets state to "reset", clears the
     * region and tenant preferences and selections, blanks both labels and still opens the popup.
     * With 7 saved, state is "success" and the popup opens without clearing anything.
     */
    private void loadRegions() {
        showLoading();
        // Cleared so that a value from an earlier load cannot steer onComplete.
        state = "";
        EquipSaveUtil.getInstance().fetchHuDongList(this).flatMap(new Function<Boolean, ObservableSource<String>>(){

            @Override
            public ObservableSource<String> apply(Boolean aBoolean) {
                // The Boolean from fetchHuDongList is passed along but not read by requestRegions;
                // the check works on the list now held by EquipSaveUtil.
                return requestRegions(aBoolean);
            }
            public ObservableSource<String> requestRegions(Boolean aBoolean) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try{
                            // Gives -1 when no region was saved, which matches no id unless an
                            // entry's id is -1, and so leads to a reset.
                            int regionId = SharePrefUtil.getInt(EquipLoginActivity.this, "REGION_ID", -1);
                            boolean isHave = false;
                            for (int i = 0; i< EquipSaveUtil.getInstance().getHuDongList().getList().size(); i++) {
                                if (EquipSaveUtil.getInstance().getHuDongList().getList().get(i).getId() == regionId) {
                                    isHave = true;
                                    break;
                                }
                            }
                            // saved region no longer in the list: clear region and tenant selection
                            if(!isHave&&EquipSaveUtil.getInstance().getHuDongList().getList()!=null&& !EquipSaveUtil.getInstance().getHuDongList().getList().isEmpty()){
                                // An empty list skips this branch and counts as "success", so the
                                // popup still opens, with an empty grid.
                                selectedRegionIndex = -1;
                                selectedTenantIndex = -1;
                                EquipSaveUtil.getInstance().setPendingIndex(selectedRegionIndex);
                                EquipSaveUtil.getInstance().setTenantIndex(selectedTenantIndex);
                                EquipSaveUtil.getInstance().setTenant(null);
                                SharePrefUtil.remove2(EquipLoginActivity.this, "REGION_ID");
                                SharePrefUtil.remove2(EquipLoginActivity.this, "ZUHU_ID");
                                SharePrefUtil.remove2(EquipLoginActivity.this, "ZUHU_LIST");
                                state = "reset";
                            }else{
                                state = "success";
                            }

                            // A single empty item is emitted only to drive the observer to
                            // onComplete; the real result travels through the state field.
                            emitter.onNext("");
                            emitter.onComplete();

                        }catch (Exception e){
                            emitter.onError(e);
                        }
                    }
                });
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>(){
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                onResult(s);
            }
            public void onResult(String s) {

            }

            @Override
            public void onError(Throwable e) {
                // Any failure from fetchHuDongList or from the check ends here: the spinner is
                // hidden and no popup opens.
                hideLoading();
                showToast("获取地区列表失败");
            }

            @Override
            public void onComplete() {
                // Both outcomes open the popup. The reset path first blanks the region and tenant
                // labels so they match the cleared preferences.
                if(state.equals("success")){
                    hideLoading();
                    showRegionPopup(regionLayout);
                }else if(state.equals("reset")){
                    regionText.setText("");
                    tenantText.setText("");
                    hideLoading();
                    showRegionPopup(regionLayout);
                }

            }
        });
    }

    /**
     * Builds a bottom popup whose height is 46.8% of the display height, truncated to int (936 px
     * on a 2000 px tall screen), holding a seven-column grid of regions. Only a toast appears when
     * no region list is loaded.
     */
    private void showRegionPopup(View v) {
        if(EquipSaveUtil.getInstance().getHuDongList()!=null&&EquipSaveUtil.getInstance().getHuDongList().getList()!=null){
            pendingRegionIndex = EquipSaveUtil.getInstance().getPendingIndex();
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tools_activity_equip_select_region, null);
            final PopupWindow popupWindow = new PopupWindow(relativeLayout, WindowManager.LayoutParams.MATCH_PARENT, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.468));
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // A non-null background drawable is set alongside focusable so that a touch outside
            // the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            int[] position = new int[2];
            v.getLocationOnScreen(position);
            TextView cancel = (TextView) relativeLayout.findViewById(R.id.tv_cancle);
            TextView ok = (TextView) relativeLayout.findViewById(R.id.tv_ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 means no row was ever highlighted, so OK just closes the popup without
                    // changing anything.
                    if (pendingRegionIndex == -1) {
                        popupWindow.dismiss();
                    } else {
                        // The commit order matters. The label and pending index are set and
                        // REGION_ID is saved when remembering; then applyRegionServer points the
                        // base URL and CommonString credentials at this region before
                        // loadTenantList sends its requests with them.
                        regionText.setText(EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingRegionIndex).getName());
                        EquipSaveUtil.getInstance().setPendingIndex(pendingRegionIndex);

                        if(SharePrefUtil.getBoolean(EquipLoginActivity.this, "REMEBER_LOGIN", true)){
                            SharePrefUtil.putInt2(EquipLoginActivity.this, "REGION_ID", EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingRegionIndex).getId());
                        }

                        applyRegionServer(pendingRegionIndex);

                        popupWindow.dismiss();

                        loadTenantList();
                    }

                }
            });

            // Cell width is the screen width less 10 dp on each side and a further 66 px, split
            // over seven columns with integer division. Example: 1080 px at density 3 gives 1080 -
            // 60 - 66 = 954, so 136 px per cell.
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            width -= DisplayUtil.dpToPx(this, 10) * 2;
            width -= 66;
            final int itemWidth = width / 7;

            RecyclerView recyclerView = (RecyclerView) relativeLayout.findViewById(R.id.recyclerView);
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                public int getItemType(int position) {
                    return R.layout.tools_activity_region_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                // Tapping only moves the highlight; nothing is committed until OK. Tapping the row
                // that is already highlighted skips the redraw.
                @Override
                public void onItemClick(View v, int position) {
                    if (position != pendingRegionIndex) {
                        pendingRegionIndex = position;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public int getItemCount() {
                    return EquipSaveUtil.getInstance().getHuDongList().getList().size();
                }

                @Override
                public void convert(BaseViewHolder holder, int position) {
                    RelativeLayout rl_root = (RelativeLayout) holder.getView(R.id.rl_region_name);
                    TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                    rl_root.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, DisplayUtil.dpToPx(EquipLoginActivity.this, 64)));
                    tv_region_name.setText(EquipSaveUtil.getInstance().getHuDongList().getList().get(position).getName());
                    if (pendingRegionIndex == position) {
                        tv_region_name.setTextColor(ContextCompat.getColor(EquipLoginActivity.this, R.color._62B4FB));
                        rl_root.setBackground(createSelectedBackground());
                    } else {
                        tv_region_name.setTextColor(ContextCompat.getColor(EquipLoginActivity.this, R.color._333333));
                        rl_root.setBackground(createNormalBackground());
                    }
                }
            });

            GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
            recyclerView.setLayoutManager(layoutManager);
            final int space = 11;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(7, space, true));

            popupWindow.setAnimationStyle(R.style.pop_anim);
            // Dims the activity window to 40% opacity while the popup is shown. The dismiss
            // listener restores full opacity whether the popup closes by OK, by Cancel or by an
            // outside touch.
            popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -position[1]);
            setWindowAlpha(0.4f);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);

                }
            });
        }else{
            showToast("地区列表为空");
        }
    }

    /**
     * Sets the alpha of the whole activity window after adding FLAG_DIM_BEHIND. It is called with
     * 0.4f when a region popup opens and with 1.0f when it closes.
     */
    public void setWindowAlpha(float alpha) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Cell background for the highlighted region: _ffffff fill, 4 dp corners and a 1 dp _62B4FB
     * stroke. createNormalBackground differs only in its _e5e5e5 stroke.
     */
    private Drawable createSelectedBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._62B4FB))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    private Drawable createNormalBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dpToPx(this, 4))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dpToPx(this, 1))
                .build();
    }

    private void applySavedRegionServer() {
        if(CommonString.isRelease){
            EquipSaveUtil.getInstance().setBaseUrl("http://" + huDongListModel.getOfficial_date().getWebUrl().trim() + ":" + huDongListModel.getOfficial_date().getWebUrlPort().trim() + "/");
            CommonString.platformClientId = huDongListModel.getOfficial_date().getClientId();
            CommonString.platformClientSecret = huDongListModel.getOfficial_date().getClientSecret();
            CommonString.platformAdminUsername = huDongListModel.getOfficial_date().getAdminUsername();
            CommonString.platformAdminPassword = huDongListModel.getOfficial_date().getAdminPassword();
        }else{
            EquipSaveUtil.getInstance().setBaseUrl("http://" + huDongListModel.getTest_date().getWebUrl().trim() + ":" + huDongListModel.getTest_date().getWebUrlPort().trim() + "/");
            CommonString.platformClientId = huDongListModel.getTest_date().getClientId();
            CommonString.platformClientSecret = huDongListModel.getTest_date().getClientSecret();
            CommonString.platformAdminUsername = huDongListModel.getTest_date().getAdminUsername();
            CommonString.platformAdminPassword = huDongListModel.getTest_date().getAdminPassword();
        }
    }

    /**
     * Does the same as applySavedRegionServer, but for the entry at pendingIndex of
     * EquipSaveUtil's current region list. The index must be valid for that list, as it is when it
     * comes from the popup's rows.
     */
    private void applyRegionServer(int pendingIndex) {
        if(CommonString.isRelease){
            EquipSaveUtil.getInstance().setBaseUrl("http://" + EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getOfficial_date().getWebUrl().trim() + ":" + EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getOfficial_date().getWebUrlPort().trim() + "/");
            CommonString.platformClientId = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getOfficial_date().getClientId();
            CommonString.platformClientSecret = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getOfficial_date().getClientSecret();
            CommonString.platformAdminUsername = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getOfficial_date().getAdminUsername();
            CommonString.platformAdminPassword = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getOfficial_date().getAdminPassword();
        }else{
            EquipSaveUtil.getInstance().setBaseUrl("http://" + EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getTest_date().getWebUrl().trim() + ":" + EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getTest_date().getWebUrlPort().trim() + "/");
            CommonString.platformClientId = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getTest_date().getClientId();
            CommonString.platformClientSecret = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getTest_date().getClientSecret();
            CommonString.platformAdminUsername = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getTest_date().getAdminUsername();
            CommonString.platformAdminPassword = EquipSaveUtil.getInstance().getHuDongList().getList().get(pendingIndex).getTest_date().getAdminPassword();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showTenantPopup(View v) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tools_lesson_select_zuhu, null);
        final PopupWindow popupWindow = new PopupWindow(relativeLayout, v.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        RecyclerView recyclerView = (RecyclerView) relativeLayout.findViewById(R.id.recycler_classroom);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public int getItemType(int position) {
                return R.layout.tools_lesson_classroom_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            // Picking a row commits it at once: the label, EquipSaveUtil's tenant index and, when
            // remembering, the row's platMark as ZUHU_ID. ZUHU_LIST is not written here.
            @Override
            public void onItemClick(View v, int position) {
                tenantText.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(position).getPlatmarkName());
                EquipSaveUtil.getInstance().setTenantIndex(position);

                if(SharePrefUtil.getBoolean(EquipLoginActivity.this, "REMEBER_LOGIN", true)){
                    SharePrefUtil.putString2(EquipLoginActivity.this, "ZUHU_ID", EquipSaveUtil.getInstance().getTenant().getRows().get(position).getPlatMark());
                }

                popupWindow.dismiss();

            }

            @Override
            public int getItemCount() {
                return EquipSaveUtil.getInstance().getTenant().getRows().size();
            }

            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView tv_name = (TextView) holder.getView(R.id.tv_classroom);
                tv_name.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(position).getPlatmarkName());
                View topLine = holder.getView(R.id.top_line);
                // The divider above each row is hidden for the first row only. The check mark
                // follows EquipSaveUtil's committed tenant index.
                if (position == 0) {
                    topLine.setVisibility(View.GONE);
                } else {
                    topLine.setVisibility(View.VISIBLE);
                }
                ImageView select = (ImageView) holder.getView(R.id.iv_select);
                if (EquipSaveUtil.getInstance().getTenantIndex() == position) {
                    select.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.GONE);
                }
            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        popupWindow.showAtLocation(v, Gravity.TOP, 0, position[1] + v.getHeight() + DisplayUtil.dpToPx(this, 2));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Fetches the tenant list for the region currently applied, using three requests that run one
     * after another: an authorize call with the admin user from CommonString, an access-token
     * exchange and a tenant query. Each step wraps a callback in an Observable and passes its
     * string on through flatMap; any onFail or parse error reaches onError, which clears every
     * tenant selection.
     */
    private void loadTenantList() {
        showLoading();
        // Reset so that a flag left from an earlier load cannot make onComplete select a tenant.
        isHasZuhu = false;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                try{
                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"middlecenter/oauth2/authorize").notConvert(true).with(EquipLoginActivity.this)
                            .addParams("username", CommonString.platformAdminUsername)
                            .addParams("password", CommonString.platformAdminPassword)
                            .addParams("response_type", "code")
                            .addParams("client_id", CommonString.platformClientId)
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object response) {
                                    parseAuthCode((String) response);
                                }

                                @Override
                                public void onFail(ws_ret responseBaseModel) {
                                    emitter.onError(new Throwable(responseBaseModel.getMsg()));
                                }

                                public void parseAuthCode(String response) {
                                    try{
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The value read from the response's access_token field is
                                        // what the next step sends as its code; optString gives an
                                        // empty string when the field is absent.
                                        String code = jsonObject.optString("access_token");
                                        Logger.log("code received");
                                        emitter.onNext(code);
                                        emitter.onComplete();
                                    }catch (Exception e){
                                        emitter.onError(e);
                                    }
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                }

                            });

                }catch (Exception e){
                    emitter.onError(e);
                }
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return requestAccessToken(s);
            }
            public ObservableSource<String> requestAccessToken(String code) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try{
                            // The redirect_uri is built from the same base URL as the request
                            // itself.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"middlecenter/oauth2/access_token").notConvert(true).with(EquipLoginActivity.this)
                                    .addParams("code", code)
                                    .addParams("grant_type", "authorization_code")
                                    .addParams("redirect_uri", EquipSaveUtil.getInstance().getBaseUrl()+"middleresource/homepage_front/homepage_r4.do")
                                    .addParams("client_id", CommonString.platformClientId)
                                    .addParams("client_secret", CommonString.platformClientSecret)
                                    .build()
                                    .execute(new NormalCallBack() {
                                        @Override
                                        public void onSuccess(Object response) {
                                            parseAccessToken((String) response);
                                        }

                                        @Override
                                        public void onFail(ws_ret responseBaseModel) {
                                            emitter.onError(new Throwable(responseBaseModel.getMsg()));
                                        }

                                        public void parseAccessToken(String response) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // The token is stored in EquipSaveUtil before it is
                                                // emitted, so later requests can read it from there.
                                                EquipSaveUtil.getInstance().setAccessToken(jsonObject.optString("access_token"));
                                                emitter.onNext(EquipSaveUtil.getInstance().getAccessToken());
                                                emitter.onComplete();
                                            } catch (Exception e){
                                                emitter.onError(e);
                                            }
                                        }
                                    });
                        }catch (Exception e){
                            try {
                                emitter.onError(e);
                            }catch (Exception e1) {
                                emitter.onError(e1);
                            }
                        }

                    }
                });

            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) {
                return requestTenant(s);
            }
            public ObservableSource<String> requestTenant(String accessToken) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) {
                        try {
                            // Asks for page 1 with up to 1000 entries, so at most 1000 tenants can
                            // be listed.
                            K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"middlecenter/service/oauth_api/v1/foreign/lesson/query/tenant").notConvert(true).with(EquipLoginActivity.this)
                                    .addParams("access_token", accessToken)
                                    .addParams("pageIndex", "1")
                                    .addParams("pageSize", "1000")
                                    .addParams("client_id", CommonString.platformClientId)
                                    .addParams("infoType", "0")
                                    .build()
                                    .execute(new NormalCallBack() {

                                        @Override
                                        public void onSuccess(Object response) {
                                            parseTenant((String) response);
                                        }

                                        @Override
                                        public void onFail(ws_ret responseBaseModel) {
                                            emitter.onError(new Throwable(responseBaseModel.getMsg()));
                                        }


                                        public void parseTenant(String response) {
                                            try{
                                                // Gson maps the whole response onto TenantModel, and
                                                // the flag is set only after the model is stored.
                                                TenantModel tenantModel = CommUtils.getGson().fromJson(response, TenantModel.class);
                                                EquipSaveUtil.getInstance().setTenant(tenantModel);
                                                isHasZuhu = true;
                                                emitter.onNext("");
                                                emitter.onComplete();
                                            }catch (Exception e){
                                                emitter.onError(e);
                                            }

                                        }
                                    });
                        }catch (Exception e){
                            try {
                                emitter.onError(e);
                            }catch (Exception e1) {
                                emitter.onError(e1);
                            }
                        }

                    }
                });

            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String m) {
                onResult(m);
            }
            public void onResult(String m) {
            }

            @Override
            public void onError(Throwable e) {
                // On any failure the tenant model, the index, the saved ZUHU_ID and ZUHU_LIST, and
                // the label are all cleared, so login stays blocked until a later load succeeds.
                e.printStackTrace();
                EquipSaveUtil.getInstance().setTenant(null);
                EquipSaveUtil.getInstance().setTenantIndex(-1);

                SharePrefUtil.remove2(EquipLoginActivity.this, "ZUHU_ID");
                SharePrefUtil.remove2(EquipLoginActivity.this, "ZUHU_LIST");

                selectedTenantIndex = -1;
                tenantText.setText("");

                hideLoading();

            }

            @Override
            public void onComplete() {
                // Auto-selects row 0 when rows came back: rows A and B show A's platmarkName and
                // set index 0. With the checkbox on, both ZUHU_ID and the whole tenant model are
                // saved, and initData restores them on the next start.
                if (EquipSaveUtil.getInstance().getTenant().getRows() != null && !EquipSaveUtil.getInstance().getTenant().getRows().isEmpty() && isHasZuhu) {
                    tenantText.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(0).getPlatmarkName());
                    EquipSaveUtil.getInstance().setTenantIndex(0);

                    if (rememberCheckBox.isChecked()) {
                        SharePrefUtil.putString2(EquipLoginActivity.this, "ZUHU_ID", EquipSaveUtil.getInstance().getTenant().getRows().get(0).getPlatMark());
                        SharePrefUtil.putObject(EquipLoginActivity.this, "ZUHU_LIST", EquipSaveUtil.getInstance().getTenant());
                    }

                    showToast("租户已选择");
                }
                hideLoading();
            }
        });
    }


    /**
     * Validation already happened in onClick; the credentials are read from the fields at call
     * time.
     */
    private void login() {
        showLoading();

        EquipSaveUtil.getInstance().loginUser(EquipLoginActivity.this, nameEdit.getText().toString(), passwordEdit.getText().toString()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String m) {
                onResult(m);
            }
            public void onResult(String m) {
            }

            @Override
            public void onError(Throwable e) {
                // Any error from loginUser ends here with a generic failure toast, and nothing is
                // saved.
                e.printStackTrace();
                hideLoading();
                showToast("登录失败，请检查用户名和密码是否正确");
            }

            @Override
            public void onComplete() {
                // Name and password are saved only on success and only when remembering; the
                // activity then hands off to EquipSetLessonsActivity and closes.
                hideLoading();
                if(SharePrefUtil.getBoolean(EquipLoginActivity.this, "REMEBER_LOGIN", true)){
                    SharePrefUtil.putString2(EquipLoginActivity.this, "EQUIP_NAME", nameEdit.getText().toString());
                    SharePrefUtil.putString2(EquipLoginActivity.this, "EQUIP_PASSWORD", passwordEdit.getText().toString());
                }
                openActivity(EquipSetLessonsActivity.class);
                finish();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!rememberCheckBox.isChecked()) {
            SharePrefUtil.remove2(this, "ZUHU_ID");
            SharePrefUtil.remove2(this, "ZUHU_LIST");
            SharePrefUtil.remove2(this, "EQUIP_NAME");
            SharePrefUtil.remove2(this, "EQUIP_PASSWORD");
        }
    }
}
