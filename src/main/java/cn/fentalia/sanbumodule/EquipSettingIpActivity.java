/*
 * Asks for a server host and port, signs in against that server and loads its tenant list so the
 * user can pick a tenant. login chains three HTTP requests in one RxJava stream: an authorize
 * call, an access-token exchange and a tenant query, and each step takes the string emitted by the
 * one before. Results land in the EquipSaveUtil singleton. The access token is stored in the
 * second step and the TenantModel in the third. The base URL and the selected tenant index are
 * stored only when the chain completes with at least one tenant. The tenant field acts as a button
 * that opens a picker over the stored rows and writes the choice back through setTenantIndex.
 */
package cn.fentalia.sanbumodule;

import android.app.AlertDialog;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.adapter.BaseViewHolder;
import fentalia.commonmodule.common.CommonString;
import fentalia.commonmodule.response.NormalCallBack;
import fentalia.commonmodule.response.TenantModel;

import org.json.JSONObject;

@Route(path = "/sanbu/EquipSettingIpActivity")
public class EquipSettingIpActivity extends BaseActivity implements View.OnClickListener{

    private Button okButton;
    private Button backButton;
    private EditText ipInput;
    /**
     * Read-only field that shows the selected tenant's name; login checks its text to decide
     * whether a tenant is already chosen.
     */
    private EditText tenantInput;
    private EditText portInput;

    @Override
    public int getLayoutId() {
        return R.layout.tools_activity_equip_setting;
    }

    @Override
    public void initViews() {
        okButton = (Button) findView(R.id.btn_ok);
        backButton = (Button) findView(R.id.btn_back);
        tenantInput = (EditText) findView(R.id.et_zuhu);
        ipInput = (EditText) findView(R.id.et_ip);
        portInput = (EditText) findView(R.id.et_port);
    }

    @Override
    public void initData() {
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tenantInput.setOnClickListener(this);
        // Cursor and focus are turned off, so a tap fires onClick and opens the picker instead of
        // the keyboard.
        tenantInput.setCursorVisible(false);
        tenantInput.setFocusable(false);//不可获取焦点
        tenantInput.setFocusableInTouchMode(false);
        // A negative index means no tenant has been picked yet. Otherwise the stored index selects
        // the row whose name fills the field, which relies on the stored tenant list being the one
        // that index came from.
        if(EquipSaveUtil.getInstance().getTenantIndex() >= 0) {
            tenantInput.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(EquipSaveUtil.getInstance().getTenantIndex()).getPlatmarkName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            login();
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.et_zuhu && EquipSaveUtil.getInstance().getTenant().getRows() != null
                && EquipSaveUtil.getInstance().getTenant().getRows().size() > 1) {
            showTenantPicker();
        }
    }

    /**
     * Builds a one-off dialog that lists every stored tenant name. Picking a row updates both the
     * field text and the stored index, so the two stay in step.
     */
    private void showTenantPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.tools_equip_select_zuhu, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_zuhu);
                textView.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(position).getPlatmarkName());
            }

            @Override
            public int getItemType(int position) {
                return R.layout.tools_equip_item;
            }

            @Override
            public boolean isItemClickEnabled() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                tenantInput.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(position).getPlatmarkName());
                // The position is the index into getTenant().getRows(), the same list that
                // initData reads it back from.
                EquipSaveUtil.getInstance().setTenantIndex(position);
            }

            @Override
            public int getItemCount() {
                return EquipSaveUtil.getInstance().getTenant().getRows().size();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Checks the form, then runs the request chain on an io thread and reports back on the main
     * thread. The loading indicator is hidden in both onError and onComplete.
     */
    private void login() {
        // A non-empty tenant field ends the call here with a toast, so the requests run only while
        // the field is still empty.
        if(!TextUtils.isEmpty(tenantInput.getText().toString())) {
            showToast("租户已选择");
            return;
        }
        // Host and port must be non-empty; their format is not checked here.
        if(TextUtils.isEmpty(ipInput.getText().toString())) {
            showToast("ip地址不能为空");
            return;
        }
        if(TextUtils.isEmpty(portInput.getText().toString())) {
            showToast("端口不能为空");
            return;
        }

        final String baseUrl = "http://"+ipInput.getText().toString()+":"+portInput.getText().toString()+"/";
        showLoading();
        // First step: calls the authorize endpoint with the platform account from CommonString and
        // emits what comes back.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                try {
                    K12OkHttpUtils.newUrlRequest(baseUrl + "middlecenter/oauth2/authorize").notConvert(true)
                            .with(EquipSettingIpActivity.this)
                            .addParams("username", CommonString.platformAdminUsername)
                            .addParams("password", CommonString.platformAdminPassword)
                            .addParams("response_type", "code")
                            .addParams("client_id", "YOUR_CLIENT_ID")
                            .build()
                            .execute(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object code) {
                                    handleCode((String) code);
                                }

                                @Override
                                public void onFail(ws_ret errMsg) {
                                    emitter.onError(new Throwable(errMsg.getMsg()));
                                }

                                public void handleCode(String json) {
                                    try {
                                        // The value is read from the reply's access_token field
                                        // and becomes the code for the next step. optString throws
                                        // nothing when the field is absent, so a reply without it
                                        // still lets the chain go on.
                                        String access_token = new JSONObject(json).optString("access_token");
                                        Logger.log("code received");
                                        // onNext followed by onComplete lets the flatMap below
                                        // start the token exchange with this value.
                                        emitter.onNext(access_token);
                                        emitter.onComplete();
                                    } catch (Exception e) {
                                        emitter.onError(e);
                                    }
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                }
                            });
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    // Second step: exchanges the code for an access token, sending the same base
                    // URL plus a fixed homepage path as the redirect URI.
                    @Override
                    public ObservableSource<String> apply(final String code) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                try {
                                    K12OkHttpUtils.newUrlRequest(baseUrl + "middlecenter/oauth2/access_token").notConvert(true)
                                            .with(EquipSettingIpActivity.this)
                                            .addParams("code", code)
                                            .addParams("grant_type", "authorization_code")
                                            .addParams("redirect_uri", baseUrl +"middleresource/homepage_front/homepage_r4.do")
                                            .addParams("client_id", "YOUR_CLIENT_ID")
                                            .addParams("client_secret", "YOUR_CLIENT_SECRET")
                                            .build().execute(new NormalCallBack() {
                                        @Override
                                        public void onSuccess(Object access) {
                                            handleAccessToken((String) access);
                                        }

                                        @Override
                                        public void onFail(ws_ret errMsg) {
                                            emitter.onError(new Throwable(errMsg.getMsg()));
                                        }

                                        public void handleAccessToken(String json) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(json);
                                                // The token is stored in EquipSaveUtil before it is
                                                // emitted, so later screens, such as the classroom
                                                // query, can read it from there.
                                                EquipSaveUtil.getInstance().setAccessToken(jsonObject.optString("access_token"));
                                                emitter.onNext(EquipSaveUtil.getInstance().getAccessToken());
                                                emitter.onComplete();
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // If emitting the error itself throws, that second exception
                                    // is emitted instead.
                                    try {
                                        emitter.onError(e);
                                    } catch (Exception e1) {
                                        emitter.onError(e1);
                                    }
                                }
                            }
                        });
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    // Third step: uses the new access token to ask for page 1 of the tenants, up
                    // to 1000 of them, with infoType 0.
                    @Override
                    public ObservableSource<String> apply(final String access_token) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                try {
                                    K12OkHttpUtils.newUrlRequest(baseUrl + "middlecenter/service/oauth_api/v1/foreign/lesson/query/tenant").notConvert(true)
                                            .with(EquipSettingIpActivity.this)
                                            .addParams("access_token", access_token)
                                            .addParams("pageIndex","1")
                                            .addParams("pageSize","1000")
                                            .addParams("client_id", "YOUR_CLIENT_ID")
                                            .addParams("infoType","0")
                                            .build()
                                            .execute(new NormalCallBack() {
                                                @Override
                                                public void onSuccess(Object retMsg) {
                                                    handleTenants((String) retMsg);
                                                }

                                                @Override
                                                public void onFail(ws_ret errMsg) {
                                                    emitter.onError(new Throwable(errMsg.getMsg()));
                                                }

                                                public void handleTenants(String json) {
                                                    try {
                                                        // A parse failure goes to onError, so no TenantModel
                                                        // is stored and onComplete is never reached.
                                                        TenantModel tenantModel = CommUtils.getGson().fromJson(json, TenantModel.class);
                                                        EquipSaveUtil.getInstance().setTenant(tenantModel);
                                                        // An empty marker value; the tenant data travels
                                                        // through EquipSaveUtil, not through the stream.
                                                        emitter.onNext("");
                                                        emitter.onComplete();
                                                    } catch (Exception e) {
                                                        emitter.onError(e);
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    try {
                                        emitter.onError(e);
                                    } catch (Exception e1) {
                                        emitter.onError(e1);
                                    }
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
                        // A failure in any of the three steps ends here. The loading indicator is
                        // hidden, and EquipSaveUtil keeps only what the earlier steps had already
                        // stored.
                        e.printStackTrace();
                        hideLoading();
                    }

                    public void handleResult(String courseModels) {
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        // With no tenant rows the method returns before saving the base URL, so
                        // the server entered is kept only when it offers at least one tenant.
                        if(EquipSaveUtil.getInstance().getTenant().getRows() == null || EquipSaveUtil.getInstance().getTenant().getRows().isEmpty()) return;
                        // The first tenant is selected by default; for example, rows [A, B] show A
                        // and store index 0, and the picker can change this afterwards.
                        tenantInput.setText(EquipSaveUtil.getInstance().getTenant().getRows().get(0).getPlatmarkName());
                        EquipSaveUtil.getInstance().setTenantIndex(0);
                        // The base URL is saved last, so screens that read getBaseUrl see this
                        // server only after its tenant list has loaded.
                        EquipSaveUtil.getInstance().setBaseUrl(baseUrl);
                        showToast("租户已选择");
                    }
                });
    }

}
