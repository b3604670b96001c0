/*
 * Listens for UDP datagrams on port 8082 and records each new sender whose JSON payload has Type 0
 * as a PCDeskModel. After every packet it publishes the accumulated host list through
 * UdpReceiverSubject. startListening runs this loop on its own thread while the static running
 * flag is true, and setRunning(false) stops it once the current blocking receive returns.
 * onDestroy completes the shared processor and clears the collected hosts.
 */
package cn.fentalia.mainmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import fentalia.commonmodule.response.PCDeskModel;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.RxTimerManager;

import org.json.JSONException;
import org.json.JSONObject;


public class UdpService extends Service {

    private DatagramSocket socket = null;
    private int port = 8082;
    /**
     * Keyed by sender IP so each host is recorded once, while pcInfoList keeps the same models in
     * arrival order for publishing.
     */
    private Map<String,PCDeskModel> pcInfoMap=new HashMap<>();
    private List<PCDeskModel> pcInfoList=new ArrayList<>();
    private RxTimerManager timerManager;
    /**
     * The flag is static, so every instance and thread shares it; once it is false, a newly
     * started listening thread exits at once unless setRunning(true) is called first.
     */
    private static boolean running=true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command launches another listening thread, and the class lock lets only one
        // thread at a time use the socket.
        startListening();
        return START_STICKY;
    }

    public static void setRunning(boolean running) {
        if(UdpService.running!=running){
            UdpService.running = running;
        }
    }

    private void startListening() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        synchronized (UdpService.class) {
                            if (running) {
                                if (null == socket) {
                                    socket = new DatagramSocket(port);
                                }
                                if (running) {
                                    // Datagrams longer than 1024 bytes are cut to the buffer
                                    // length.
                                    byte[] buf = new byte[1024];

                                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                                    socket.receive(packet);

                                    String receiveIP = packet.getAddress().toString().substring(1);
                                    String udpString = new String(packet.getData(),0,packet.getLength());
                                    Logger.log("auto connect fragment udpString = " + udpString);
                                    // only announcements of type 0 from hosts not seen yet are recorded
                                    try {
                                    if (!TextUtils.isEmpty(udpString)
                                            && !pcInfoMap.containsKey(receiveIP)
                                            && new JSONObject(udpString).optInt("Type") == 0) {
                                        JSONObject jsonObject = new JSONObject(udpString);
                                        PCDeskModel model=new PCDeskModel();
                                        model.setHostName(jsonObject.optString("HostName"));
                                        model.setPort(jsonObject.optString("Port"));
                                        model.setlPort(jsonObject.optString("LPort"));
                                        model.setIp(receiveIP);
                                        pcInfoMap.put(receiveIP,model);
                                        pcInfoList.add(model);
                                    }
                                    } catch (JSONException jsonException) {
                                        ThrowableExtension.printStackTrace(jsonException);
                                    }
                                    // The list is published after every packet, including repeats
                                    // and invalid JSON, and the same mutable list instance is sent
                                    // each time.
                                    UdpReceiverSubject.getSubject().onNext(pcInfoList);
                                }
                            }
                        }
                        // the socket is reopened for every received packet
                        if (null != socket) {
                            socket.close();
                        }
                        socket = null;
                    }
                } catch (Exception excption) {
                    ThrowableExtension.printStackTrace(excption);
                }
            }

        }).start();
    }

    @Override
    public void onDestroy() {
        UdpReceiverSubject.reset();
        if (!pcInfoMap.isEmpty()) {
            pcInfoMap.clear();
        }
        pcInfoList.clear();
        if(timerManager!=null){
            timerManager.cancel();
            timerManager=null;
        }
        super.onDestroy();
    }
}
