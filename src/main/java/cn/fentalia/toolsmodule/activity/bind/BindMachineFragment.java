/*
 * Dialog that binds a device serial number to one student and reports the binding over the socket
 * connection. newInstance puts the student in the arguments Bundle, and initViews reads it back
 * and pre-fills the number from DeviceSnUtils' primary map or from the student record. On confirm,
 * a 13-character number not yet in the primary map is stored under the student's kid. The primary
 * map is then copied into the secondary map, and submitBinding sends the binding and closes the
 * dialog. The camera button opens BindingZXingFragment, whose scan only fills the input field.
 */
package cn.fentalia.toolsmodule.activity.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentalia.toolsmodule.R;

import fentalia.commonmodule.BaseDialogFragment;
import fentalia.commonmodule.Utils.DeviceSnUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.ToastUtils;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.oksocket_helper.OkSocketHelper;

import org.json.JSONObject;

public class BindMachineFragment extends BaseDialogFragment implements View.OnClickListener {
    private StudentDbModel student;
    private TextView nameView;
    private EditText machineInput;
    private String serialNumber;

    /**
     * The key name_model must match the one initViews reads; the student travels as a
     * Serializable.
     */
    public static BindMachineFragment newInstance(StudentDbModel student) {

        Bundle args = new Bundle();
        args.putSerializable("name_model", student);
        BindMachineFragment fragment = new BindMachineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView finishButton;
    private TextView cancelButton;
    private ImageView cameraButton;

    public ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirmed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bing_machine;
    }

    @Override
    public void setupView(View view) {

        nameView = findView(view, R.id.tvName);
        machineInput = findView(view, R.id.tvMachine);
        cameraButton = findView(view, R.id.tvCamera);
        finishButton = findView(view, R.id.dialog_users_finish);
        cancelButton = findView(view, R.id.dialog_users_back);
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

    }


    @Override
    public void initViews() {
        student = (StudentDbModel) getArguments().getSerializable("name_model");
        nameView.setText(student.getName());
        if (!DeviceSnUtils.getInstance().getPrimarySnMap().isEmpty()) {
            String sn = DeviceSnUtils.getInstance().getPrimarySnMap().get(student.getKid());
            // A stored value that is empty or one character long counts as unset, and the
            // student's own device_sn is shown instead.
            if (TextUtils.isEmpty(sn) || sn.length() == 1)
                machineInput.setText(student.getDevice_sn());
            else
                machineInput.setText(sn);
        } else {
            machineInput.setText(student.getDevice_sn());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_users_back) {
            dismiss();
        } else if (id == R.id.dialog_users_finish) {
            serialNumber = machineInput.getText().toString().trim();
            Logger.log("S/N号：" + serialNumber.length());
            // Length is checked after trimming: exactly 13 characters passes, while 12 or 14 show
            // the error toast.
            if (!TextUtils.isEmpty(serialNumber) && serialNumber.length() == 13) {
                // A number held by any student blocks the binding, including the current student
                // entering the same number again.
                if (DeviceSnUtils.getInstance().getPrimarySnMap().containsValue(serialNumber)) {
                    ToastUtils.getInstance(getActivity());
                    ToastUtils.showToast("此sn号已经被绑定！");
                } else {
                    // The maps change before the message is sent, so they keep the new entry even
                    // if the send later fails.
                    DeviceSnUtils.getInstance().getPrimarySnMap().put(student.getKid(), serialNumber);
                    DeviceSnUtils.getInstance().getSecondarySnMap().putAll(DeviceSnUtils.getInstance().getPrimarySnMap());
                    submitBinding();
                }
            } else {
                ToastUtils.getInstance(getActivity());
                ToastUtils.showToast("请检查SN号并输入正确的SN号");
            }
        } else if (id == R.id.tvCamera) {
            BindingZXingFragment fragment = BindingZXingFragment.newInstance();
            fragment.setScanResultCallback(new BindingZXingFragment.IScanResultCallback() {
                @Override
                public void onScanResult(String result) {
                    // The scanned text is not checked here; the length and duplicate checks run
                    // only when finish is pressed.
                    machineInput.setText(result);
                }
            });
            showFragment(fragment);
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 提交绑定信息
     */
    private void submitBinding() {

        JSONObject sendObject = new JSONObject();
        JSONObject hObject = new JSONObject();

        try {
            // Message shape is {"cmd":4,"data":{"kid":…,"sn":…}}, passed to sendMessage with the
            // first argument "60".
            sendObject.put("cmd", 4);
            hObject.put("kid", student.getKid());
            hObject.put("sn", serialNumber);
            sendObject.putOpt("data", hObject);
            OkSocketHelper.getInstance().sendMessage("60", sendObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the dialog and notifies the listener whether or not
            // building or sending the message threw.
            dismiss();
            if (confirmListener != null)
                confirmListener.onConfirmed();
        }


    }
}
