/*
 * Keeps one shared TCP client on the OkSocket library that frames every packet with a 14-byte
 * header, starts a heartbeat once connected, and routes incoming packets by their two-character
 * command. initClient must run before connect, sendMessage or sendCommand, which all do nothing
 * while no connection manager exists. Library callbacks are posted to the thread that called
 * initClient. There the adapter logs events, sends login and student queries after connecting,
 * updates shared app state for several commands, and forwards connection events and some messages
 * to the registered receivers. release tears the connection down and drops the singleton, so the
 * next getInstance starts fresh.
 */
package fentalia.commonmodule.oksocket_helper;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.ClassHelperUtils;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SharePrefUtil;
import fentalia.commonmodule.Utils.SocketJsonUtils;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZxingModelUtils;
import fentalia.commonmodule.Utils.logToFile.LogToFile;
import fentalia.commonmodule.event_bus.EventBusBundle;
import fentalia.commonmodule.event_bus.EventBusCode;
import fentalia.commonmodule.response.HuDongListModel;
import fentalia.commonmodule.response.ZxingModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OkSocketHelper {

    /**
     * Set by createInstance and cleared by release; null means the next getInstance builds a new
     * helper with an empty receiver list and no connection manager.
     */
    private static OkSocketHelper instance = null;

    /**
     * Listeners told about connection events and forwarded messages; addReceiver keeps null and
     * duplicate entries out. The callbacks iterate this list directly, so a receiver that adds or
     * removes itself from inside a callback can make the loop throw.
     */
    private List<SocketMsgReceiveInterface> receivers = new ArrayList<>();

    //跨层控制链接对象
    private IConnectionManager connectionManager;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that first calls
     * getInstance; it only schedules the delayed unregister in disconnect, and release clears it.
     */
    private Handler handler = new Handler();

    /**
     * Second null check under the class lock, so two threads racing past the unlocked check in
     * getInstance still create only one helper.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new OkSocketHelper();
        }
    }

    public static  OkSocketHelper getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    //初始化跨层服务管理 和心跳包的设置
    public void initClient(String ip, int prot){
        //初始化链接属性
        final Handler mainHandler = new Handler();
        // The mainHandler above binds to the calling thread's looper and every library callback is
        // posted to it, so this method must run on a thread that has a looper.
        ConnectionInfo info = new ConnectionInfo(ip,prot);
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        builder.setIOThreadMode(OkSocketOptions.IOThreadMode.DUPLEX);
        //设置包头解析协议，包头14字节
        builder.setReaderProtocol(new IReaderProtocol() {

            @Override
            public int getHeaderLength() {
                // Two command bytes plus three four-byte integers, matching the layout
                // SocketHeader reads and writes.
                return 14;
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                // The body length is the header's length field, so a header that says 5 makes the
                // library read 5 more bytes before handing the frame to onSocketReadResponse.
                SocketHeader sendHeader = SocketHeader.fromBytes(header);
                int bodyLength = sendHeader.getPackageLength();
                return bodyLength;
            }
        });
        builder.setConnectionHolden(true);
        builder.setConnectTimeoutSecond(10);
        builder.setMaxReadDataMB(10);
        builder.setReadByteOrder(ByteOrder.BIG_ENDIAN);
        builder.setWriteByteOrder(ByteOrder.BIG_ENDIAN);
        builder.setWritePackageBytes(1024 * 64);
        // When the reconnect manager gives up, an EventBusBundle with code 350 is posted on the
        // default bus.
        builder.setReconnectionManager(new MyReconnectManager(new MyReconnectManager.IReconnectFail() {
            @Override
            public void onReconnectFail() {
                EventBusBundle eventBusBundle = new EventBusBundle(350);
                EventBus.getDefault().post(eventBusBundle);
            }
        }));
        builder.setReadPackageBytes(1024 * 64);
        // Heartbeats go out every 12 seconds, and each command 02 reply calls feed() in
        // onSocketReadResponse; the library allows three lost feeds.
        builder.setPulseFeedLoseTimes(3);
        builder.setPulseFrequency(12 * 1000);
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                //回调切换至 mainHandler 所在线程处理
                mainHandler.post(runnable);
            }
        });
        // Opening only builds the manager; nothing connects until connect() registers the adapter
        // and starts the connection.
        connectionManager = OkSocket.open(info, builder.build());
    }

    public void connect(){
        if (connectionManager != null) {
            // The adapter is registered before connecting so it receives the success or failure
            // callback of this attempt.
            connectionManager.registerReceiver(socketActionAdapter);
            connectionManager.connect();
        }
    }

    public void disconnect() {
        if (connectionManager != null) {
            try {
                connectionManager.disconnect();
                // The adapter stays registered for another 500 ms so callbacks posted by this
                // disconnect can still reach it; release cancels this pending unregister through
                // removeCallbacksAndMessages.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (socketActionAdapter != null) {
                            connectionManager.unRegisterReceiver(socketActionAdapter);
                        }
                    }
                }, 500);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * commd is the two-character header command and msg the body; the frame is built when the
     * library calls SendMsgBean.parse, and nothing is sent before initClient.
     */
    public void sendMessage(String commd, String msg) {
        if (connectionManager != null) {
            Logger.log("send msg = " + msg);
            SendMsgBean sendMsg = new SendMsgBean(commd,msg);
            connectionManager.send(sendMsg);
        }
    }

    /**
     * Sends a header-only frame whose length field is 0.
     */
    public void sendCommand(String commd) {
        if (connectionManager != null) {
            Logger.log("send commd = " + commd);
            SendCommdBean sendCommdBean = new SendCommdBean(commd);
            connectionManager.send(sendCommdBean);
        }
    }

    /**
     * Null and an already registered receiver are ignored, so registering twice still gives one
     * callback per event.
     */
    public void addReceiver(SocketMsgReceiveInterface msgReceiveInterface) {
        Logger.log("msgReceiveInterface = " + msgReceiveInterface);
        if (msgReceiveInterface != null) {
            if (!receivers.contains(msgReceiveInterface)) {
                receivers.add(msgReceiveInterface);
            }
        }
    }

    public void removeReceiver(SocketMsgReceiveInterface msgReceiveInterface) {
        if (receivers.contains(msgReceiveInterface)) {
            receivers.remove(msgReceiveInterface);
        }
    }

    /**
     * One adapter shared by connect, disconnect and release; its callbacks run on the thread of
     * the handler built in initClient.
     */
    private SocketActionAdapter socketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketIOThreadStart(String action) {
            super.onSocketIOThreadStart(action);
        }

        @Override
        public void onSocketIOThreadShutdown(String action, Exception e) {
            super.onSocketIOThreadShutdown(action, e);
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            super.onSocketDisconnection(info,action,e);
            // A null exception is logged as a normal disconnect; otherwise the message and action
            // are logged. Receivers are told in both cases.
            if (e == null) {
                //正常断开
                LogToFile.write("SocketDisconnection","正常断开","");
            } else {
                Logger.log("onSocketDisconnection e = "+e.getMessage()+" action = " + action);
                LogToFile.write("SocketDisconnection",e.getMessage()+" action = " + action,"");
            }
            for (SocketMsgReceiveInterface socketMsgReceiveInterface : receivers) {
                socketMsgReceiveInterface.onDisconnected();
            }
        }

        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            super.onSocketConnectionSuccess(info, action);
        Logger.log("onSocketConnectionSuccess");
        LogToFile.write("SocketConnectionSuccess","","");
        if (connectionManager != null) {
            // PulseData supplies the header-only command 02 frame that the library sends as its
            // heartbeat.
            PulseManager pulseManager = connectionManager.getPulseManager();
            pulseManager.setPulseSendable(new PulseData());
            pulseManager.pulse();
        }
        // Login (01) and the student query (03) are sent only when a class name is set. In
        // single-login mode the query comes from queryStudentJson and the stored isSwitched flag
        // goes to sendListDisabled; otherwise the online-student list is sent. A failure while
        // building the JSON is caught, so receivers still get onConnected.
        if (!TextUtils.isEmpty(SocketJsonUtils.getClassName())) {
            try {
                if(BaseApplication.isSingleLogin) {
                    sendMessage("01",SocketJsonUtils.buildLoginJson(BaseApplication.getInstance().getApplicationContext()));
                    sendMessage("03",SocketJsonUtils.queryStudentJson());
                    boolean isSwitched=SharePrefUtil.getBoolean(BaseApplication.getInstance().getApplicationContext(),"isSwitched",false);
                    SocketJsonUtils.sendListDisabled(isSwitched);
                }else {
                    sendMessage("01",SocketJsonUtils.buildLoginJson(BaseApplication.getInstance().getApplicationContext()));
                    sendMessage("03",SocketJsonUtils.buildOnlineStudentJson());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
            for (SocketMsgReceiveInterface socketMsgReceiveInterface : receivers) {
                socketMsgReceiveInterface.onConnected();
            }
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            super.onSocketConnectionFailed(info, action, e);
            LogToFile.write("SocketConnectionFailed","","");
            // Receivers get the failure's message, which may be null.
            for (SocketMsgReceiveInterface socketMsgReceiveInterface : receivers) {
                socketMsgReceiveInterface.onConnectFailed(e.getMessage());
            }
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            super.onSocketReadResponse(info, action, data);
            try {
                // The library hands over header and body separately; the header is decoded again
                // here to get the command.
                byte[] headerBytes = data.getHeadBytes();
                byte[] bodyBytes = data.getBodyBytes();
                SocketHeader socketHeader = SocketHeader.fromBytes(headerBytes);
                Logger.log("commd = "+socketHeader.getCommand()+" packagecount = "+socketHeader.getPackageCount()+ " packagelenth = "+socketHeader.getPackageLength()+
                        " packagenumber = "+socketHeader.getPackageNumber()+" body = "+new String(bodyBytes));
                String command = socketHeader.getCommand();
                // Heartbeat replies only feed the pulse manager. Commands 01, 03, 07, 00 and 70
                // likewise only update app state, while 80, 83 and any other command also reach
                // the receivers. With no connection manager, a 02 frame falls through to the last
                // branch and is forwarded like an unknown command.
                if (connectionManager != null && "02".equals(socketHeader.getCommand())) {
                    connectionManager.getPulseManager().feed();
                } else if ("01".equals(command)) {
                    // The body is JSON with a student's Kid and IsLogin flag; optString and
                    // optBoolean turn missing keys into an empty string and false.
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes));
                    String Kid = jsonObject.optString("Kid");
                    boolean IsLogin = jsonObject.optBoolean("IsLogin");
                    StudentOnLineUtils.getInstance().updateStudentStatus(Kid,IsLogin);
                } else if ("03".equals(command)) {
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes));
                    int cmd = jsonObject.optInt("cmd");
                   // Only cmd 2 updates a student; in single-login mode the stored isSwitched flag
                   // picks syncStudentStatus over updateOnlineStatus.
                   if (cmd == 2) {
                       JSONObject data1 = jsonObject.optJSONObject("data");
                       String kid = data1.optString("Kid");
                       boolean isLogin = data1.optBoolean("IsLogin");
                       if(BaseApplication.isSingleLogin==true) {
                           boolean isChecked = SharePrefUtil.getBoolean(BaseApplication.getInstance(), "isSwitched", false);
                           if (isChecked){
                               StudentOnLineUtils.getInstance().syncStudentStatus(kid, isLogin);
                           } else {
                               StudentOnLineUtils.getInstance().updateOnlineStatus(kid, isLogin);
                           }
                       }else {
                           StudentOnLineUtils.getInstance().updateOnlineStatus(kid, isLogin);
                       }

                   }
                } else if ("07".equals(command)) {
                    // The body is parsed with Gson and stored in the shared ZxingModel holder.
                    ZxingModel zxingModel = Utils.getGson().fromJson(new String(bodyBytes),ZxingModel.class);
                    ZxingModelUtils.getInstance().setZxingModel(zxingModel);
                } else if ("00".equalsIgnoreCase(command)) {
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes));
                    int cmd = jsonObject.optInt("cmd");
                    // cmd 1 stores DocumentToolPanelDisplayStatus under Flag. Every 00 frame,
                    // whatever its cmd, then sends command 07, the same command the branch above
                    // handles.
                    if(cmd==1){
                        JSONObject data1 = jsonObject.optJSONObject("data");
                        boolean flag = data1.optBoolean("DocumentToolPanelDisplayStatus");
                        SharePrefUtil.putBoolean2(BaseApplication.getInstance(),"Flag",flag);
                    }
                    sendCommand("07");
                }  else if ("70".equalsIgnoreCase(command)) {
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes));
                    int type = jsonObject.optInt("Type");
                    // Types 3 to 6 clear the student online state, post a classError event
                    // carrying the type, and close the connection. For type 6, getString throws if
                    // Msg is missing, so the outer catch logs it and neither the event nor the
                    // disconnect happens.
                    if (type == 3 || type == 4 || type == 5 || type == 6) {
                        StudentOnLineUtils.getInstance().reset();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",type);
                        if (type == 6) {
                            String message = jsonObject.getString("Msg");
                            bundle.putString("errorMsg",message);
                        }
                        EventBusBundle eventBusBundle = new EventBusBundle(EventBusCode.getInstance().classError,bundle);
                        EventBus.getDefault().post(eventBusBundle);
                        disconnect();
                    }
                } else if ("80".equals(command)) {
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes));
                    // For cmd 15, isVaild switches the cloud-room tools. The official_date and
                    // test_date fields, each holding a JSON string, are parsed, and the result is
                    // saved under HUDONG_LIST only when official_date gives a non-null bean.
                    if (jsonObject.optInt("cmd") == 15) {
                        JSONObject data1 = jsonObject.optJSONObject("data");
                        boolean isVaild = data1.optBoolean("isVaild");
                    ClassHelperUtils.getInstance().setCloudRoomEnabled(isVaild).restoreToolList();

                    String official_date = data1.optString("official_date");
                    String test_date = data1.optString("test_date");
                    HuDongListModel.ListBean.OfficialDateBean officialDateBean = CommUtils.getGson().fromJson(official_date, HuDongListModel.ListBean.OfficialDateBean.class);
                    HuDongListModel.ListBean.TestDateBean testDateBean = CommUtils.getGson().fromJson(test_date, HuDongListModel.ListBean.TestDateBean.class);
                    HuDongListModel.ListBean listBean = new HuDongListModel.ListBean();
                    if (officialDateBean!=null){
                        listBean.setOfficial_date(officialDateBean);
                        listBean.setTest_date(testDateBean);
                        listBean.setId(1);
                        listBean.setName("");
                        SharePrefUtil.putObject(BaseApplication.getInstance(),"HUDONG_LIST",listBean);
                    }
                    }
                    // Every 80 frame, whatever its cmd, also goes to ClassHelperUtils and to the
                    // receivers.
                    ClassHelperUtils.getInstance().handleSocketMessage(new String(bodyBytes), jsonObject);
                    for (SocketMsgReceiveInterface socketMsgReceiveInterface : receivers) {
                        socketMsgReceiveInterface.onMessage(socketHeader.getCommand(),new String(bodyBytes));
                    }
                } else if ("83".equals(command)) {
                    JSONObject jsonObject = new JSONObject(new String(bodyBytes));
                    // cmd 7 turns on group teaching and restores the tool list; the frame is
                    // forwarded either way, skipping null receivers.
                    if (jsonObject.optInt("cmd") == 7) {
                        ClassHelperUtils.getInstance().setGroupTeachingEnabled(true).restoreToolList();

                    }
                    for (SocketMsgReceiveInterface socketMsgReceiveInterface : receivers) {
                        if (socketMsgReceiveInterface != null) {
                            socketMsgReceiveInterface.onMessage(socketHeader.getCommand(), new String(bodyBytes));
                        }
                    }
                } else {
                    for (SocketMsgReceiveInterface socketMsgReceiveInterface : receivers) {
                        if (socketMsgReceiveInterface != null) {
                            socketMsgReceiveInterface.onMessage(socketHeader.getCommand(), new String(bodyBytes));
                        }
                    }
                }
                // Reached only when the branch above finished without throwing; a failure is
                // logged under the exception label instead.
                LogToFile.write(socketHeader.getCommand(),new String(bodyBytes),"接收");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogToFile.write("异常",e.getMessage(),"接收");
            }
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
            super.onSocketWriteResponse(info, action, data);
            Logger.log("发送时间 :"+System.currentTimeMillis());
            logSentData(data);
        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            // Sent heartbeats are logged the same way as ordinary writes.
            super.onPulseSend(info, data);
            logSentData(data);
        }
    };

    /**
     * Rebuilds the frame by calling parse again, then splits it at 14 bytes; the header's length
     * field sizes the body copy, so command and pulse frames log an empty body. If parse returns
     * null or the length field exceeds the bytes present, the exception is printed and nothing is
     * logged.
     */
    private synchronized void logSentData(ISendable data) {
        try {
            byte[] sendHeader = data.parse();
            byte[] headerBytes = new byte[14];
            System.arraycopy(sendHeader, 0, headerBytes, 0, headerBytes.length);
            SocketHeader socketHeader = SocketHeader.fromBytes(headerBytes);
            String command = socketHeader.getCommand();
            byte[] bodyBytes = new byte[socketHeader.getPackageLength()];
            System.arraycopy(sendHeader, 14, bodyBytes, 0, bodyBytes.length);
            LogToFile.write(command,new String(bodyBytes),"发送");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * False before initClient and after release, since neither leaves a connection manager.
     */
    public boolean isConnected() {
        if (connectionManager == null) {
            return false;
        } else {
            return connectionManager.isConnect();
        }
    }

    /**
     * Meant as the last call on this helper. It cancels the pending delayed unregister, turns off
     * connection holding, unregisters and disconnects, then drops the singleton so a later
     * getInstance builds a new helper that needs initClient again. The old instance's receiver
     * list is null afterwards, so references kept to it must not be reused.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (connectionManager != null) {
            connectionManager.setIsConnectionHolder(false);
            connectionManager.unRegisterReceiver(socketActionAdapter);
            connectionManager.disconnect();
        }
        instance = null;
        receivers.clear();
        receivers = null;
        connectionManager = null;
    }
}
