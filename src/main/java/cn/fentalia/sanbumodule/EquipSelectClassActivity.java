/*
 * Loads the classroom list for the signed-in user's school and lets the user pick one. initData
 * starts loadClassrooms, which waits for EquipSaveUtil's authorize observable, then sends the
 * classroom query on an io thread and stores the parsed EquipClassRoomModel in the EquipSaveUtil
 * singleton. When the stream completes on the main thread, showClassrooms builds or refreshes a
 * list whose rows are read straight from that stored model. Tapping a row stores its position
 * through setPageNumber and closes the screen, so the choice reaches other screens only through
 * the shared EquipSaveUtil state.
 */
package cn.fentalia.sanbumodule;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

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
import fentalia.commonmodule.Utils.EquipSaveUtil;
import fentalia.commonmodule.Utils.K12OkHttpUtils;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.response.EquipClassRoomModel;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.widget.IconTextView;

@Route(path = "/sanbu/EquipSelectClassActivity")
public class EquipSelectClassActivity extends BaseActivity implements View.OnClickListener{

    /**
     * List of classrooms; its adapter is attached in showClassrooms, not in initViews.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null until the first load completes; showClassrooms uses that null to tell a first
     * build from a refresh.
     */
    private BaseAdapter adapter;
    private IconTextView backButton;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_equip_select_class;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        titleView.setText("选择教室");
        loadClassrooms();
    }

    /**
     * The classroom request is chained after authorize through flatMap, so the query is sent only
     * once authorize has emitted a value. An error from either step skips onComplete, so the list
     * is never built.
     */
    private void loadClassrooms() {
        EquipSaveUtil.getInstance().authorize(this)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String token) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                try {
                                    // The base URL, access token and school id are all read from
                                    // EquipSaveUtil, so earlier screens must have stored them
                                    // before this runs; page 1 with a page size of 100000 asks for
                                    // the classrooms in one page.
                                    K12OkHttpUtils.newUrlRequest(EquipSaveUtil.getInstance().getBaseUrl()+"middlecenter/service/oauth_api/v1/foreign/lesson/query/Classroom").notConvert(true)
                                            .with(EquipSelectClassActivity.this)
                                            .addParams("access_token", EquipSaveUtil.getInstance().getAccessToken())
                                            .addParams("schoolId", EquipSaveUtil.getInstance().getUser().getSchoolUuid())
                                            .addParams("pageIndex","1")
                                            .addParams("pageSize","100000")
                                            .build()
                                            .execute(new NormalCallBack() {
                                                @Override
                                                public void onSuccess(Object retMsg) {
                                                    parseClassrooms((String) retMsg);
                                                }

                                                @Override
                                                public void onFail(ws_ret errMsg) {
                                                    emitter.onError(new Throwable(errMsg.getMsg()));
                                                }

                                                public void parseClassrooms(String json) {
                                                    // The parsed model replaces whatever classroom data
                                                    // EquipSaveUtil held. The adapter reads that model
                                                    // back by position, so the rows shown follow it
                                                    // after the next refresh.
                                                    EquipClassRoomModel equipClassRoomModel = CommUtils.getGson().fromJson(json, EquipClassRoomModel.class);
                                                    EquipSaveUtil.getInstance().setEquipClassRoom(equipClassRoomModel);
                                                    // The emitted value carries no data; it only lets
                                                    // the chain reach onComplete, which is where the
                                                    // list is drawn.
                                                    emitter.onNext("");
                                                    emitter.onComplete();
                                                }
                                            });
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged, and the screen stays without a list.
                        e.printStackTrace();
                    }

                    public void handleResult(String courseModels) {
                    }

                    @Override
                    public void onComplete() {
                        // observeOn puts this call on the main thread, which showClassrooms needs
                        // because it touches views.
                        showClassrooms();
                    }
                });
    }

    private void showClassrooms() {
        // The first completion creates and attaches the adapter; later ones only notify it, since
        // the item count and the text are re-read from EquipSaveUtil on each bind.
        if(adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void convert(BaseViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.tv_class);
                    // Each row's text comes from the stored model at this position, so replacing
                    // the stored list with a shorter one needs an adapter refresh before the next
                    // bind.
                    textView.setText(EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().get(position).getClassroomName());
                }

                @Override
                public int getItemType(int position) {
                    return R.layout.activity_select_class_item;
                }

                @Override
                public boolean isItemClickEnabled() {
                    return true;
                }

                @Override
                public void onItemClick(View v, int position) {
                    // Stores the picked index, not the classroom itself, and readers resolve it
                    // against the same stored classroom list; for example, tapping the third row
                    // stores 2.
                    EquipSaveUtil.getInstance().setPageNumber(position);
                    finish();
                }

                @Override
                public int getItemCount() {
                    return EquipSaveUtil.getInstance().getEquipClassRoom().getClassroomList().size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back icon is registered with this listener, so no other click reaches
        // this method.
        if(v.getId() == R.id.normal_topbar_back) {
            finish();
        }
    }
}
