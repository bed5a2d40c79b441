/*
 * Sends Wi-Fi credentials and a device serial to a nearby device in two ways at once: played as
 * sound through AudioPairProxy and pushed through LinkIPCProxy. Both start in onViewCreated
 * together with a 60-second timeout. mHandler is the single hub for messages from the proxies and
 * from this class. When the device replies, both channels and the timeout are stopped, the reply
 * is shown, and the serial is checked online; if it is online, the device is bound to the account.
 * A failure in the sound channel stops only that channel, while stopConfig, on reply, timeout or
 * destroy, stops everything.
 */
package com.velvara.hsviewclientsdkdemo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.ralnevex.SmartHomeiPhone.R;
import com.example.dhcommonlib.audiopair.AudioPairProxy;
import com.example.dhcommonlib.smartConfig.LinkIPCProxy;

import java.util.ArrayList;
import java.util.List;

public class SoundWaveGuideFragment extends Fragment implements View.OnClickListener {

    private ImageView soundWaveImageView;
    private TextView soundWaveTextView;
    /**
     * Set true by configError and false by configSuccess, so it records the last outcome.
     */
    private boolean isConfigError;
    /**
     * Passed to the LinkIPCProxy constructor as 45,000 ms.
     */
    private static final int SOCKET_TIMEOUT_MS = 45000;
    /**
     * Delay before progressRun fires: 60,000 ms, which is 60 s after onViewCreated.
     */
    private static final int PROGRESS_TIMEOUT_TIME = 60000;

    private AudioPairProxy mAudioPairProxy;
    private LinkIPCProxy mLinkIPCProxy;
    private String ssid;
    private String ssid_pwd;//密码
    /**
     * The serial is used in both pairing channels, in the online filter and in addDevice.
     */
    private String code;//sn

    private Handler mHandler;

    /**
     * These codes share mHandler with the proxy messages, so they must stay distinct from
     * LinkIPCProxy.MSG_RECEIVED and AudioPairProxy.MSG_FAILED.
     */
    private final int successOnline = 5;
    private final int successAdd = 7;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment has to be created with arguments holding SSID, SSID_PWD and sn, otherwise
        // getArguments gives null here.
        Bundle mBundle = getArguments();
        ssid = mBundle.getString("SSID");
        ssid_pwd = mBundle.getString("SSID_PWD");
        code = mBundle.getString("sn");

        mAudioPairProxy = new AudioPairProxy();
        mLinkIPCProxy = new LinkIPCProxy(SOCKET_TIMEOUT_MS);

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the fragment is detached are dropped, because the
                // toast and the views need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case LinkIPCProxy.MSG_RECEIVED:
                        // 设备已收到配置, obj 为返回的参数
                        String[] dataArrs = (String[]) msg.obj;
                        toast("smartConfig success");
                        // Stopping before the success is shown removes the pending timeout, so
                        // progressRun cannot overwrite the success with a failure later.
                        stopConfig();
                        configSuccess(dataArrs);
                        break;
                    case successOnline://操作成功
                        toast("successOnline");
                        bindDevice();
                        break;
                    case successAdd:
                        toast("successadd");
                        break;
                    case AudioPairProxy.MSG_FAILED:
                        // 声波配对失败
                        toast("audiopair failed");
                        // Only the sound channel is stopped; the LinkIPCProxy listener and the
                        // timeout keep running.
                        mAudioPairProxy.stopAudioData();
                        break;
                }
            }
        };
    }

    protected void toast(String content) {
        // Skips the toast when the fragment has no activity or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_device_add_wifi_soundwave_guide, container, false);
        soundWaveImageView = (ImageView) mView.findViewById(R.id.wifi_soundWave_guide);
        soundWaveTextView = (TextView) mView.findViewById(R.id.wifi_soundWave_configing);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        soundWaveImageView.setOnClickListener(this);
        // Can be null when the phone is not joined to ssid or the scan results have no matching
        // entry.
        String mCapabilities = getWifiCapabilities();
        // The timeout is posted before either channel starts, so it covers the whole attempt.
        mHandler.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME);

        // mHandler is passed here, and its MSG_FAILED case stops the sound playback.
        mAudioPairProxy.playAudioData(ssid, ssid_pwd, mCapabilities, code, getActivity(), mHandler);
        System.out.println("mLinkIPCProxy.start");
        mLinkIPCProxy.start(ssid, ssid_pwd, mCapabilities, code);
        System.out.println("mLinkIPCProxy.hasReceiveSign");
        // The device's reply is delivered to mHandler as what LinkIPCProxy.MSG_RECEIVED.
        mLinkIPCProxy.hasReceiveSign(code, mHandler);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_soundWave_guide:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout so progressRun cannot touch views after the fragment is
        // destroyed, and stops both channels.
        stopConfig();
    }

    private void configError() {
        isConfigError = true;
        soundWaveImageView.setBackgroundResource(android.R.drawable.ic_delete);
        soundWaveTextView.setText("配置失败");
    }

    private void configSuccess(String[] dataArrs) {
        isConfigError = false;
        StringBuffer text = new StringBuffer();
        text.append("配置成功");
        text.append("\n");
        // The earlier status text comes right after the header line, and the reply fields follow
        // it directly, each separated by a newline, so ["a","b"] gives "配置成功\n<old text>a\nb".
        text.append(soundWaveTextView.getText());
        for (int i = 0; i < dataArrs.length; i++) {
            text.append(dataArrs[i]);
            if (i < dataArrs.length - 1) {
                text.append("\n");
            }
        }

        soundWaveTextView.setText(text.toString());

        checkOnline();
    }

    /**
     * 检查在线
     *
     */
    private void checkOnline() {
        ArrayList<String> filter = new ArrayList<String>();
        filter.add(code);

        // Only a what of 0 with a true result moves things forward, by posting successOnline to
        // mHandler, which then calls bindDevice; a non-zero what is ignored without a message.
        Business.getInstance().checkOnline(filter, "unbind", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    boolean result = (Boolean) msg.obj;
                    if (result) {
                        toast("online");
                        mHandler.obtainMessage(successOnline).sendToTarget();
                    } else {
                        toast("offline");
                    }
                }
            }
        });
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // Only success posts successAdd; any other answer leaves no trace.
        Business.getInstance().addDevice("", code, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    boolean isSuccessed = (Boolean) msg.obj;
                    if (isSuccessed) {
                        mHandler.obtainMessage(successAdd).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Fires 60 s after start if no reply arrived, stops both channels and shows the failure icon
     * and text.
     */
    private Runnable progressRun = new Runnable() {

        @Override
        public void run() {
            toast("超时配置失败");
            stopConfig();
            configError();
        }
    };


    /**
     * Gets the wi fi capabilities.
     *
     * @return the wi fi capabilities
     */
    private String getWifiCapabilities() {
        WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        ScanResult mScanResult = null;
        if (mWifiManager != null) {
            WifiInfo mWifi = mWifiManager.getConnectionInfo();
            // Quotes are stripped because Android returns the SSID of the current network wrapped
            // in double quotes when it is valid UTF-8; the capabilities of the first scan result
            // whose SSID matches are used.
            if (mWifi != null && mWifi.getSSID() != null && mWifi.getSSID().replaceAll("\"", "").equals(ssid)) {
                List<ScanResult> mList = mWifiManager.getScanResults();
                if (mList != null) {
                    for (ScanResult s : mList) {
                        if (s.SSID.replaceAll("\"", "").equals(ssid)) {
                            mScanResult = s;
                            break;
                        }
                    }
                }
            }
        }

        if (mScanResult != null) {
            return mScanResult.capabilities;
        }
        return null;
    }

    private void stopConfig() {
        // Called on reply, on timeout and from onDestroy, so the same cleanup runs at the end of
        // every attempt.
        mHandler.removeCallbacks(progressRun);
        mAudioPairProxy.stopAudioData();
        mLinkIPCProxy.stop();
    }

}
