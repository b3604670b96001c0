/*
 * Turns Wi-Fi broadcasts into two listener calls, one for Wi-Fi available and one for Wi-Fi gone.
 * It handles both Wi-Fi state changes and network connection changes; one broadcast can match only
 * one of the two action checks.
 */
package fentalia.commonmodule.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Optional; each call is null-checked, so without a listener broadcasts are only logged.
     */
    private WifiStatusListener listener;

    public void setListener(WifiStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("action = " + action);
        // The state extra defaults to -1 when missing, which matches no case and is only logged.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            Logger.log("WIFI状态 wifiState:" + wifiState);
            switch (wifiState) {
                // Both the disabling and the disabled state count as Wi-Fi gone, so the listener
                // hears about a shutdown as soon as it starts.
                case WifiManager.WIFI_STATE_DISABLING:
                    Logger.log("WIFI状态 wifiState:WIFI_STATE_DISABLING");
                    if (listener != null)
                        listener.onWifiDisabled();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.log("WIFI状态 wifiState:WIFI_STATE_DISABLED");
                    if (listener != null)
                        listener.onWifiDisabled();
                    break;
                // Enabling and unknown states are only logged; enabled waits for
                // WIFI_STATE_ENABLED.
                case WifiManager.WIFI_STATE_ENABLING:
                    Logger.log("WIFI状态 wifiState:WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Logger.log("WIFI状态 wifiState:WIFI_STATE_ENABLED");
                    if (listener != null)
                        listener.onWifiEnabled();
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Logger.log("WIFI状态 wifiState:WIFI_STATE_UNKNOWN");
                    break;

            }
        }
        // A broadcast without network info is ignored.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                // Every state reaches the same branch: only CONNECTED reports Wi-Fi available, and
                // any other state, connecting included, reports Wi-Fi gone.
                switch (state) {
                    case CONNECTED:
                    case DISCONNECTED:
                    case CONNECTING:
                    case DISCONNECTING:
                    default:
                        Logger.log("isConnected" + isConnected);
                        if (isConnected) {
                            if (listener != null)
                                listener.onWifiEnabled();
                        } else if (listener != null)
                            listener.onWifiDisabled();
                        break;
                }

            }
        }
    }

    /**
     * Receives both the Wi-Fi state broadcasts and the connection-state broadcasts, so one change
     * can produce repeated calls.
     */
    public interface WifiStatusListener {
        void onWifiEnabled();

        void onWifiDisabled();
    }
}
