/*
 * Hosts a PlayWindow that fills the screen, with two parallel control sets: a portrait menu and a
 * landscape overlay whose ids carry "flow". Every tap goes through one onClick, which reads shared
 * flags (isPlaying, isPause, isRecord, mOpenTalk, isOpenSound, bateMode, kongzhi_flag) to pick an
 * overridable hook such as play, startRecord, openAudio or openPTZ. It then swaps the icon of the
 * menu that was tapped. The hooks do nothing or return fixed values here. onActivityCreated sizes
 * the window, sets fullscreen mode, starts an orientation listener, wires the clicks and injects
 * one synthetic touch. onConfigurationChanged repeats the sizing, and run() redraws the traffic
 * text every second once posted on mHander.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevex.SmartHomeiPhone.R;
import com.mm.uc.BaseWindowListener;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaPlayFragment extends Fragment
implements View.OnClickListener,MediaPlayInterface,Runnable
{
    private final static String CLASS_LABEL = "MediaPlayFragment";

    protected ViewGroup mSurfaceParentView;
    protected View topGap;
    protected RelativeLayout layoutTopBanner;
    protected TextView txt_flow_rate_green;
    protected ImageView imgVi_record_fling;
    protected ImageView imgVi_scale;
    /**
     * Resized by initWindow to the display's pixel size on creation and on every configuration
     * change.
     */
    protected PlayWindow mPlayWin;

    protected LinearLayout replaylayout;
    protected ImageView imgVi_play_pause;
    protected TextView txt_replay;

    protected LinearLayout layoutFlowBottom;
    protected RelativeLayout playback_flow_seekLayout;
    protected RecoderSeekBar playback_flow_seekbar;
    protected LinearLayout flow_menu;
    protected TextView txt_flow_menu_snapshot;
    protected  TextView txt_flow_menu_play_pause;
    protected TextView txt_flow_menu_record;
    protected  TextView txt_flow_menu_talk;
    protected TextView txt_flow_menu_sound;
    protected TextView txt_flow_menu_mode;

    protected View bottomGap;
    protected TextView txt_flow_rate_white;
    protected ImageView imgVi_flow_scale;
    protected RelativeLayout preview_gallery_layout;
    protected RelativeLayout playback_seekLayout;
    protected TextView txt_startTime;
    protected TextView txt_endTime;
    protected TextView txt_flow_startTime;
    protected TextView txt_flow_endTime;
    protected RecoderSeekBar playback_seekbar;
    protected LinearLayout menu;
    protected TextView txt_menu_snapshot;
    protected TextView txt_menu_play_pause;
    protected TextView txt_menu_record;
    protected TextView txt_menu_talk;
    protected TextView txt_menu_sound;
    protected TextView txt_menu_mode;
    protected Button openPTZ;
    /**
     * True after the openPTZ button last called openPTZ(), false after it called closePTZ(); a
     * mode tap in the portrait menu also resets it to false and restores the matching background.
     */
    private boolean kongzhi_flag = false;
    protected Button closePTZ;
    private int mBateChange = 0;

    protected BaseWindowListener mBaseWindowListener;
    /**
     * Created in onCreate and set to null in onDestroy; stopRecord and stopTalk check it for null
     * and skip their posted icon updates after destroy.
     */
    protected Handler mHander;
    /**
     * Only 0 and 1 occur; each mode tap flips it and calls play with a message resource chosen by
     * the new value.
     */
    protected int bateMode=0;
    /**
     * Not assigned in this class; while it is false the play/pause tap calls play(-1) instead of
     * pause or resume.
     */
    protected boolean isPlaying;
    /**
     * Starts true, so the first sound tap tries closeAudio.
     */
    protected boolean isOpenSound = true;


    private OrientationEventListener mOrientationListener;
    /**
     * While true the orientation listener can still switch between the two landscape rotations but
     * cannot request portrait.
     */
    private boolean isForceLand = false;
    /**
     * While true, sound taps are refused with a toast.
     */
    protected boolean isLoadTalk = false;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Read by isTalking; in this class it is only cleared, inside the runnable that stopTalk
     * posts.
     */
    protected boolean mOpenTalk = false;
    /**
     * Set true only after a successful startRecord from a tap; cleared by stopRecord, and only
     * while mHander still exists.
     */
    protected boolean isRecord = false;
    /**
     * Decides whether a play/pause tap on a playing stream calls resume or pause.
     */
    protected boolean isPause = false;

    /**
     * Shows nothing once the fragment is detached or its activity is finishing, so callbacks that
     * arrive late do not post toasts to a dying activity.
     */
    public void toast(int res) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
        }
    }

    protected void toast(String content) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SimpleDateFormat uses the device's default time zone, so 3600000 ms prints 01:00:00 only
     * where that zone is UTC; HH gives a 24-hour clock.
     */
    public String getDateHMS(long time){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(time);  // 给定的毫秒数
        return format.format(date);
    }

    /**
     * Creates one directory level per call and recurses on the rest. For "a/b/c.jpg" with file
     * null it makes "a", then "a/b". The call for "c.jpg" finds no slash and returns false, so the
     * last segment is never created.
     */
    public static boolean createFilePath(File file , String filePath)
    {
        boolean result = false;
        int index = -1;
        String path = null;
        String exPath = null;

        // A remainder with no slash left means there is no directory level to make, which is how
        // the recursion ends on the file name.
        index = filePath.indexOf("/");
        if(index == -1)
            return false;
        // Only one leading slash is dropped, and with file null the first level is then built from
        // the bare name.
        if(index == 0)
        {
            filePath = filePath.substring(index+1, filePath.length());
            index = filePath.indexOf("/");
        }
        path = filePath.substring(0, index);

        File fPath = null;

        // Each deeper call passes the directory it just made as file, so path names are joined
        // onto the parent's path.
        if(file == null)
            fPath = new File(path);
        else
            fPath = new File(file.getPath()+"/"+path);

        // The result depends only on this level existing or being made; the recursive call's
        // return value is ignored, so a failure deeper down still leaves true here.
        if(fPath.exists() || fPath.mkdir())
        {

            // A trailing slash, as in "a/", stops after creating "a", because no text follows it.
            if(index < filePath.length()-1)
            {

                exPath = filePath.substring(index+1, filePath.length());
                createFilePath(fPath, exPath);
            }
            result = true;
        }
        return result;
    }


    /**
     * Builds <external storage root>/<projectName>/<yyyyMMddHHmmss>_image_<cameraName>.jpg for
     * DHImage. Any other type, null included, gets _video_ and .mp4. Two calls in the same second
     * with the same camera return the same path.
     */
    public static String getCaptureAndVideoPath(String projectName, DHFilesType type, String cameraName) { //获取图片目录

        Date now = new Date();
        SimpleDateFormat tf = new SimpleDateFormat("yyyyMMddHHmmss");

        String path;
        String savePath = null;
        String sdPath = android.os.Environment.getExternalStorageDirectory().getPath();
        if (type == DHFilesType.DHImage) {
            path = "image";
            savePath =  sdPath + "/" + projectName + "/" + tf.format(now) + "_" + path +"_" + cameraName + ".jpg";
        } else {
            path = "video";
            savePath =  sdPath + "/" + projectName + "/" + tf.format(now) + "_" + path + "_" + cameraName + ".mp4";
        }

        // Ensures the directories exist before the path is handed back; the boolean result is
        // ignored, so callers get the path even if creation failed.
        MediaPlayFragment.createFilePath(null, savePath);

        return savePath;
    }

    /**
     * Shows a long, centred toast with the image inserted at index 0 of the toast's view, so the
     * picture sits before the text.
     */
    public void toastWithImg(String content, int imgId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast toast = Toast.makeText(getActivity(), content, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LinearLayout toastView = (LinearLayout) toast.getView();
            ImageView imageCodeProject = new ImageView(getActivity());
            imageCodeProject.setImageResource(imgId);
            toastView.addView(imageCodeProject, 0);
            toast.show();
        }
    }

    /**
     * Chooses between the .jpg and .mp4 branches of getCaptureAndVideoPath.
     */
    public static enum DHFilesType {DHImage, DHVideo};

    static {
        // Runs once when the class is initialized, before any instance exists, loading the
        // libraries in this order; if one cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("StreamPackage");
        System.loadLibrary("StreamParser");
        System.loadLibrary("StreamConvertor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the main thread, so this handler posts to the main looper and its
        // runnables may touch views.
        mHander = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.fragment_media_play, container, false);
        mSurfaceParentView = (ViewGroup)mView.findViewById(R.id.basicSurfaceParentView);
        mPlayWin = (PlayWindow)mView.findViewById(R.id.play_window);

        mPlayWin.init(1,1,1);
        mPlayWin.setToolbarHeight(0);

        topGap=mView.findViewById(R.id.topGap);
        layoutTopBanner=(RelativeLayout)mView.findViewById(R.id.layoutTopBanner);
        txt_flow_rate_green=(TextView)mView.findViewById(R.id.txt_flow_rate_green);
        imgVi_record_fling=(ImageView)mView.findViewById(R.id.imgVi_record_fling);
        imgVi_scale=(ImageView)mView.findViewById(R.id.imgVi_scale);

        txt_flow_rate_white=(TextView)mView.findViewById(R.id.txt_flow_rate_white);
        imgVi_flow_scale=(ImageView)mView.findViewById(R.id.imgVi_flow_scale);

        replaylayout=(LinearLayout)mView.findViewById(R.id.replaylayout);
        imgVi_play_pause=(ImageView)mView.findViewById(R.id.imgVi_play_pause);
        txt_replay=(TextView)mView.findViewById(R.id.txt_replay);

        layoutFlowBottom=(LinearLayout)mView.findViewById(R.id.layoutFlowBottom);
        playback_flow_seekLayout=(RelativeLayout)mView.findViewById(R.id.playback_flow_seekLayout);
        playback_flow_seekbar=(RecoderSeekBar)mView.findViewById(R.id.playback_flow_seekbar);
        flow_menu=(LinearLayout)mView.findViewById(R.id.flow_menu);
        txt_flow_menu_snapshot=(TextView)mView.findViewById(R.id.txt_flow_menu_snapshot);
        txt_flow_menu_play_pause=(TextView)mView.findViewById(R.id.txt_flow_menu_play_pause);
        txt_flow_menu_record=(TextView)mView.findViewById(R.id.txt_flow_menu_record);
        txt_flow_menu_talk=(TextView)mView.findViewById(R.id.txt_flow_menu_talk);
        txt_flow_menu_sound=(TextView)mView.findViewById(R.id.txt_flow_menu_sound);
        txt_flow_menu_mode=(TextView)mView.findViewById(R.id.txt_flow_menu_mode);

        bottomGap = mView.findViewById(R.id.bottomGap);
        preview_gallery_layout=(RelativeLayout)mView.findViewById(R.id.preview_gallery_layout);
        playback_seekLayout=(RelativeLayout)mView.findViewById(R.id.playback_seekLayout);
        txt_startTime=(TextView)mView.findViewById(R.id.txt_startTime);
        txt_endTime=(TextView)mView.findViewById(R.id.txt_endTime);
        txt_flow_startTime=(TextView)mView.findViewById(R.id.txt_flow_startTime);
        txt_flow_endTime=(TextView)mView.findViewById(R.id.txt_flow_endTime);
        playback_seekbar=(RecoderSeekBar)mView.findViewById(R.id.playback_seekbar);
        menu=(LinearLayout)mView.findViewById(R.id.menu);

        txt_menu_snapshot=(TextView)mView.findViewById(R.id.txt_menu_snapshot);
        txt_menu_play_pause=(TextView)mView.findViewById(R.id.txt_menu_play_pause);
        txt_menu_record=(TextView)mView.findViewById(R.id.txt_menu_record);
        txt_menu_talk=(TextView)mView.findViewById(R.id.txt_menu_talk);
        txt_menu_sound=(TextView)mView.findViewById(R.id.txt_menu_sound);
        txt_menu_mode=(TextView)mView.findViewById(R.id.txt_menu_mode);

       // These two buttons are bound here but only openPTZ toggles state in onClick; closePTZ's
       // case has no branch there.
       openPTZ=(Button) mView.findViewById(R.id.openPTZ);
        closePTZ=(Button) mView.findViewById(R.id.closePTZ);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null still makes the root view clickable, so taps on empty parts of the fragment
        // are consumed here and do not fall through to views behind it.
        view.setOnClickListener(null);
    }

    /**
     * The synthetic touch events are kept in fields so onDestroyView can recycle them.
     */
    private MotionEvent down;
    private MotionEvent move;
    private MotionEvent up;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the surface parent is sized before fullscreen is toggled and resetViews
        // runs, and the click listeners are wired only after onCreateView has bound every view.
        initWindow(getActivity().getResources().getConfiguration());
        initSurFace(getActivity().getResources().getConfiguration());
        resetViews(getActivity().getResources().getConfiguration());
        startListener();
        setOnClickListener();
        // 开启线程模拟一次触摸事件


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Instrumentation.sendPointerSync may not be called from the main thread, so
                    // the synthetic touch runs on its own thread. It sends a down, a move 10 ms
                    // later and an up 10 ms after that, all timed from one start time.
                    Instrumentation inst = new Instrumentation();
                    // Converts 180 dp to pixels, and the +0.5f rounds to the nearest pixel: at
                    // density 2.0, 180*2.0+0.5 is 360.5, cast to 360; at 1.5 it is 270.5, cast to
                    // 270.
                    float density = getResources().getDisplayMetrics().density;
                    int distancePx = (int) (180 * density + 0.5f);
                    long currentTime = SystemClock.uptimeMillis();
                    // The down lands at (distancePx, distancePx) and the move and up at 10 px
                    // further right and down, so on a density 2.0 screen the gesture runs from
                    // (360,360) to (370,370).
                    down = MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_DOWN, distancePx, distancePx, 0);
                    inst.sendPointerSync(down);
                    currentTime += 10;
                    move = MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_MOVE, distancePx+10, distancePx+10, 0);
                    inst.sendPointerSync(move);
                    currentTime += 10;
                    up = MotionEvent.obtain(currentTime, currentTime,
                            MotionEvent.ACTION_UP, distancePx+10,
                            distancePx+10, 0);
                    inst.sendPointerSync(up);
                } catch (Exception e) {
                    System.out.println("********emulate touch event:"
                            + e.getMessage());
                }
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The synthetic events go back to the pool here, and the fields let go of them, so a later
     * destroy of a new view does not recycle them again.
     */
    @Override
    public void onDestroyView() {
        if (down != null) {
            down.recycle();
            down = null;
        }

        if (move != null) {
            move.recycle();
            move = null;
        }

        if (up != null) {
            up.recycle();
            up = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending flow refreshes are removed before the handler is dropped; after this, stopRecord
        // and stopTalk see null and skip their posts.
        mHander.removeCallbacks(this);
        mHander = null;
        if (mOrientationListener != null) {
            // Stops sensor callbacks that would otherwise keep calling getActivity on a destroyed
            // fragment.
            mOrientationListener.disable();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initWindow(newConfig);
        initSurFace(newConfig);
        resetViews(newConfig);
    }

    /**
     * The listener is created only while the activity is alive. On a device that cannot detect
     * orientation it stays disabled, and orientation then changes only through the scale buttons
     * or the system.
     */
    private final void startListener(){
        if (getActivity() != null && !getActivity().isFinishing()) {
            mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int rotation) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        requestedOrientation(rotation);
                    }
                }
            };

            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
    }

    /**
     * Angles from the sensor map as follows: 81-99 gives reverse landscape, 171-189 reverse
     * portrait, 261-279 landscape, and 0-9 or 351-359 portrait. Other angles from 10 to 350, such
     * as 45, change nothing. OrientationEventListener.ORIENTATION_UNKNOWN is -1, which falls to
     * the else branch, so a device lying flat requests portrait.
     */
    private void requestedOrientation(int rotation) {
        if(rotation>=10&&rotation<=350) {
            if(rotation<100&&rotation>80){
                setLandOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }else if(rotation<190&&rotation>170){
                setPortOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }else if(rotation<280&&rotation>260){
                setLandOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else{
            setPortOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Portrait requests from the sensor are dropped while isForceLand is set, keeping the
     * landscape chosen with imgVi_scale.
     */
    private void setPortOrientation(int type)
    {
        if(!isForceLand){
            getActivity().setRequestedOrientation(type);
        }
    }

    /**
     * Landscape requests are applied unconditionally, so the sensor can flip between the two
     * landscape rotations even while forced.
     */
    private void setLandOrientation(int type)
    {
        getActivity().setRequestedOrientation(type);
    }

    /**
     * Portrait and landscape controls share this fragment as listener; onClick tells them apart by
     * view id.
     */
    private void setOnClickListener(){

        mSurfaceParentView.setOnClickListener(this);
        txt_menu_snapshot.setOnClickListener(this);
        txt_flow_menu_snapshot.setOnClickListener(this);
        txt_menu_play_pause.setOnClickListener(this);
        txt_flow_menu_play_pause.setOnClickListener(this);
        txt_menu_record.setOnClickListener(this);
        txt_flow_menu_record.setOnClickListener(this);
        txt_menu_talk.setOnClickListener(this);
        txt_flow_menu_talk.setOnClickListener(this);
        txt_menu_sound.setOnClickListener(this);
        txt_flow_menu_sound.setOnClickListener(this);
        txt_menu_mode.setOnClickListener(this);
        txt_flow_menu_mode.setOnClickListener(this);
        imgVi_scale.setOnClickListener(this);
        imgVi_flow_scale.setOnClickListener(this);
        replaylayout.setOnClickListener(this);
        openPTZ.setOnClickListener(this);
        closePTZ.setOnClickListener(this);
    }

    /**
     * Landscape hides the host activity's title and enters fullscreen, portrait shows the title
     * and leaves it; any other orientation value leaves both unchanged.
     */
    private void initSurFace(Configuration mConfiguration) {
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(getActivity() instanceof MediaPlayActivity){
                ((MediaPlayActivity)getActivity()).toggleTitle(false);
            }
            MediaPlayHelper.setFullScreen(getActivity());
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(getActivity() instanceof MediaPlayActivity){
                ((MediaPlayActivity)getActivity()).toggleTitle(true);
            }
            MediaPlayHelper.quitFullScreen(getActivity());
        }
    }

    /**
     * Both branches read the same display metrics. For an orientation that is neither landscape
     * nor portrait, width and height stay 0, so the surface parent and play window are laid out at
     * 0×0.
     */
    private void initWindow(Configuration mConfiguration) {
        int mScreenWidth = 0;
        int mScreenHeight = 0;
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            mScreenWidth  = metric.widthPixels;
            mScreenHeight = metric.heightPixels;
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            mScreenWidth  = metric.widthPixels;
            mScreenHeight = metric.heightPixels;
        }

        ViewGroup.LayoutParams mLayoutParams = mSurfaceParentView.getLayoutParams();
        mLayoutParams.width = mScreenWidth;
        mLayoutParams.height = mScreenHeight;
        mSurfaceParentView.setLayoutParams(mLayoutParams);
        // Tells the play window the new size directly, alongside the new layout params of its
        // parent.
        mPlayWin.forceLayout(mScreenWidth, mScreenHeight);
    }

    /*
     * 设置播放界面横竖屏时的状态
     */
    protected void resetViews(Configuration mConfiguration) {

    }

    /**
     * Both overloads only hide the replay layout; the message argument is not shown.
     */
    protected void showLoading(int res) {
        replaylayout.setVisibility(View.GONE);
    }

    protected void showLoading(String res) {
        replaylayout.setVisibility(View.GONE);
    }

    protected void dismissLoading() {

    }

    /**
     * Receives a string resource for the message to show: -1 from the play/pause tap, or the
     * normal or HD stream string from a mode tap.
     */
    public void play(int strRes) {

    }

    public void stop(int res) {

    }

    public void resume() {
    }

    public void pause() {

    }

    /**
     * Returning false here means the sound tap changes neither icon nor isOpenSound.
     */
    public boolean openAudio() {

        return false;
    }

    public boolean closeAudio() {

        return false;
    }

    /**
     * Returning false here leaves isRecord, the seekbars and the record icons untouched on a
     * record tap.
     */
    public boolean startRecord() {

        return false;
    }

    public void stopRecord() {

        // Re-enables touch on both seekbars first, so seeking comes back even if the handler is
        // already gone.
        setCanSeekChanged(true);
        // Checked before isRecord is cleared, so the directory toast appears only when a recording
        // was active.
        if (getActivity() != null && isRecord()) {
            toast("存放目录:" + Environment.getExternalStorageDirectory().getPath() + "/ztwyCamera");
        }
        // The icon reset is posted to the main-looper handler and so runs on the main thread
        // whichever thread calls stopRecord.
        if (mHander != null) {
            isRecord = false;
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after the fragment is detached, when getActivity would
                    // be null, so it does nothing unless still added.
                    if (MediaPlayFragment.this.isAdded()) {
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            txt_flow_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_record_hor), null, null);
                        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Only the icon of the menu for the current orientation is reset; the
                            // other menu keeps whatever icon it had.
                            txt_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_record), null, null);
                        }
                    }
                }
            });
        }
    }

    public boolean isRecord() {

        return isRecord;
    }

    /**
     * Returns null here; the snapshot tap ignores the result.
     */
    public String capture() {

        return null;
    }

    public void startTalk() {

    }

    /**
     * mOpenTalk is cleared inside the posted runnable, so isTalking stays true until it runs, and
     * stays true if the orientation is neither landscape nor portrait.
     */
    public void stopTalk() {
        if (mHander != null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                  if (MediaPlayFragment.this.isAdded()) {
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mOpenTalk = false;
                        txt_flow_menu_talk.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_talkoff_hor), null, null);
                    } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mOpenTalk = false;
                        txt_menu_talk.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_talkoff), null, null);
                    }
                  }
                }
            });
        }
    }

    public boolean isTalking() {

        return mOpenTalk;
    }

    public void seek(int index) {

    }

    public void replay() {

    }

    /**
     * Applies to both seekbars so the portrait and landscape controls stay in step.
     */
    public void setCanSeekChanged(boolean canSeek) {

        playback_seekbar.setCanTouchAble(canSeek);
        playback_flow_seekbar.setCanTouchAble(canSeek);
    }

    public void sendCloudOrder(Cloud mCloud, boolean longClick) {

    }
    /**
     * Both PTZ hooks return true here; onClick ignores the result and toggles kongzhi_flag
     * regardless.
     */
    public boolean openPTZ() {

       return true;
    }

    public boolean closePTZ() {

       return true;
    }

    /**
     * Main is 0 and Assist is 1, the same two values that bateMode alternates between.
     */
    protected class MediaMode {
        protected static final int Main = 0;
        protected static final int Assist = 1;
    }

    protected class CloudStorageCode {
        static final int HLS_DOWNLOAD_FAILD = 0;
        static final int HLS_DOWNLOAD_BEGIN = 1;
        static final int HLS_DOWNLOAD_END = 2;
        static final int HLS_SEEK_SUCCESS = 3;
        static final int HLS_SEEK_FAILD = 4;
        static final int HLS_ABORT_DONE = 5;
        static final int HLS_RESUME_DONE = 6;
    }

    protected class PlayerResultCode {
        static final int STATE_PACKET_FRAME_ERROR = 0;  //打包帧错误
        static final int STATE_RTSP_TEARDOWN_ERROR = 1;  //发送teardown包错误
        static final int STATE_RTSP_DESCRIBE_READY = 2;  //发送describe完成
        static final int STATE_RTSP_AUTHORIZATION_FAIL = 3;  //权限认证失败
        static final int STATE_RTSP_PLAY_READY = 4;  //已经发送play包
        static final int STATE_RTSP_FILE_PLAY_OVER = 5;  //播放完成
    }

    /*
     *视频流量监测
     */


    protected long mTotalFlow;
    /**
     * Holds mTotalFlow as of the previous run() tick, so the difference is the growth over about
     * one second.
     */
    private long beforeTotle = 0;
    @Override
    public void onClick(View v) {
        System.out.println("v.getId()" + v.getId());
        switch (v.getId()) {
            // Each tap alternates between closePTZ and openPTZ based on kongzhi_flag, and the
            // button background records which was called last.
            case R.id.openPTZ:
                if (kongzhi_flag) {
                    closePTZ();
                    openPTZ.setBackgroundResource(R.drawable.dahua_bukekong);
                    kongzhi_flag =false;
                }else{
                    openPTZ();
                    openPTZ.setBackgroundResource(R.drawable.dahua_kekong);
                    kongzhi_flag =true;
                }
            break;
            case R.id.txt_menu_snapshot:
            case R.id.txt_flow_menu_snapshot:
                //抓拍
                capture();
                break;
            // Not playing calls play(-1); playing and paused calls resume; playing and not paused
            // calls pause. None of these change isPlaying or isPause here.
            case R.id.txt_menu_play_pause:
            case R.id.txt_flow_menu_play_pause:
                //播放与暂停
                if (!isPlaying) {
                    play(-1);
                } else {
                    if(isPause){
                        resume();
                    }else{
                        pause();
                    }
                }
                break;
            // The seekbars are disabled once recording has started. They are enabled again in the
            // stop branch.
            case R.id.txt_menu_record:
            case R.id.txt_flow_menu_record:
                //录像
                if (!isRecord) {
                    // The flag and icon change only when startRecord reports success, and only the
                    // tapped menu's icon switches to recording.
                    boolean result = startRecord();
                    if (result) {
                        playback_seekbar.setEnabled(false);
                        playback_flow_seekbar.setEnabled(false);
                        toastWithImg(getString(R.string.video_monitor_media_record), R.drawable.video_pic_record);
                        isRecord = true;
                        if (v.getId() == R.id.txt_flow_menu_record) {
                            txt_flow_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_recording_hor), null, null);
                        } else {
                            txt_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_recording), null, null);
                        }
                    }
                } else {
                    // stopRecord clears isRecord and resets the icon for the current orientation;
                    // the seekbars are then enabled again.
                    stopRecord();
                    playback_seekbar.setEnabled(true);
                    playback_flow_seekbar.setEnabled(true);
                }

                break;
            case R.id.txt_menu_talk:
            case R.id.txt_flow_menu_talk:
                // startTalk returns nothing, so the talk-on icon is set as soon as it returns;
                // stopping relies on stopTalk's posted update for both the icon and mOpenTalk.
                if (!mOpenTalk) {
                    toastWithImg(getString(R.string.video_monitor_media_talk), R.drawable.video_pic_talkback);
                    startTalk();
                    if (v.getId() == R.id.txt_flow_menu_talk) {
                        txt_flow_menu_talk.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_talkon_hor), null, null);
                    } else {
                        txt_menu_talk.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_talkon), null, null);
                    }

                } else {
                    toast(R.string.video_monitor_media_talk_close);
                    stopTalk();
                }
                break;
            case R.id.txt_menu_sound:
            case R.id.txt_flow_menu_sound:
                // Sound cannot be toggled while talk is loading or active; the audio hooks are
                // called only outside those states.
                if (!isLoadTalk && !isTalking()) {
                    if (isOpenSound) {
                        boolean result = closeAudio();
                        if (result) {
                            if (v.getId() == R.id.txt_flow_menu_sound) {
                                txt_flow_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundoff_hor), null, null);
                            } else {
                                txt_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundoff), null, null);
                            }
                            toast(R.string.video_monitor_sound_close);
                            isOpenSound = false;
                        }
                    } else {
                        boolean result = openAudio();
                        if (result) {
                            if (v.getId() == R.id.txt_flow_menu_sound) {
                                txt_flow_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundon_hor), null, null);
                            } else {
                                txt_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundon), null, null);
                            }
                            toast(R.string.video_monitor_sound_open);
                            isOpenSound = true;
                        }
                    }
                } else {
                    toast(R.string.video_monitor_load_talk_sound_error);
                }
                break;
            case R.id.txt_menu_mode:
            case R.id.txt_flow_menu_mode:
                // From 0, the tapped menu shows the low icon and play gets the normal-stream
                // message; from 1, it shows the high icon and play gets the HD message.
                if (bateMode == 0) {
                    bateMode = 1;
                    if (v.getId() == R.id.txt_flow_menu_mode) {
                        txt_flow_menu_mode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_low_hor), null, null);
                    } else {
                        txt_menu_mode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_low), null, null);
                    }
                    play(R.string.video_monitor_change_stream_normal);
                    // 竖屏菜单切换码流时同时关闭云台控制
                    if (v.getId() == R.id.txt_menu_mode) {
                        closePTZ();
                        openPTZ.setBackgroundResource(R.drawable.dahua_bukekong);
                        kongzhi_flag =false;
                    }
                } else if (bateMode == 1) {
                    bateMode = 0;
                    if (v.getId() == R.id.txt_flow_menu_mode) {
                        txt_flow_menu_mode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_high_hor), null, null);
                    } else {
                        txt_menu_mode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_high), null, null);
                    }
                    play(R.string.video_monitor_change_stream_hd);
                    if (v.getId() == R.id.txt_menu_mode) {
                        closePTZ();
                        openPTZ.setBackgroundResource(R.drawable.dahua_bukekong);
                        kongzhi_flag =false;
                    }
                }
                break;

            // Forces landscape and sets isForceLand so the sensor cannot pull the screen back to
            // portrait until imgVi_flow_scale clears it.
            case R.id.imgVi_scale:
                isForceLand = true;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.imgVi_flow_scale:
                isForceLand = false;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.replaylayout:
                replay();
                break;
            // In landscape a tap on the video shows or hides the bottom overlay; in portrait the
            // tap does nothing.
            case R.id.basicSurfaceParentView:
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (layoutFlowBottom.getVisibility() == View.VISIBLE) {
                        layoutFlowBottom.setVisibility(View.GONE);

                    } else {
                        layoutFlowBottom.setVisibility(View.VISIBLE);

                    }
                }
                break;
        }
    }

    /**
     * Draws total traffic and rate into the text view for the current orientation. With mTotalFlow
     * 3145728 and beforeTotle 2326528, the total is 3145728/1024/1024 = 3 and the rate is
     * 819200/1024/8 = 100. "#.##" keeps at most two decimals.
     */
    @Override
    public void run() {
        if (isAdded()) {
            DecimalFormat d = new DecimalFormat("#.##");
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                txt_flow_rate_white.setText(getString(R.string.video_flow_count).concat(d.format((float) mTotalFlow / 1024 / 1024)).concat(getString(R.string.video_flow_unit_M)).concat(getString(R.string.space_3)).concat(getString(R.string.video_flow_speed)).concat(d.format((float) (mTotalFlow - beforeTotle) / 1024 / 8)).concat(getString(R.string.video_flow_unit_K_By_S)));
                // beforeTotle advances only in the landscape and portrait branches, so the next
                // rate covers the interval since the last drawn value.
                beforeTotle = mTotalFlow;
            } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                txt_flow_rate_green.setText(getString(R.string.video_flow_count).concat(d.format((float) mTotalFlow / 1024 / 1024)).concat(getString(R.string.video_flow_unit_M)).concat(getString(R.string.space_3)).concat(getString(R.string.video_flow_speed)).concat(d.format((float) (mTotalFlow - beforeTotle) / 1024 / 8)).concat(getString(R.string.video_flow_unit_K_By_S)));
                beforeTotle = mTotalFlow;
            }
            // Removing first keeps one pending copy even if run() was also posted elsewhere; once
            // the fragment is no longer added, the loop stops rescheduling itself.
            mHander.removeCallbacks(this);
            mHander.postDelayed(this, 1000l);
        }
    }
}
