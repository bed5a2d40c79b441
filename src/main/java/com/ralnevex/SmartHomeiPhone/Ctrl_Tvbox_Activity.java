/*
 * Remote-control screen for one TV box appliance, whose ID arrives as the "jdID" intent extra.
 * onCreate binds the views, loads eight arrow bitmaps, shows the resting arrows and registers this
 * activity as the click and touch listener. A click maps the button's view ID to a command name
 * and looks up that appliance's order ID through the application's database helper. It then sends
 * the order ID through the shared SmartCtrl with the fixed device type 31. Touching one of the
 * four arrow buttons swaps its arrow image between resting and pressed bitmaps, and onDestroy
 * recycles all eight bitmaps.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

/**
 * Serves as its own OnClickListener for all 29 buttons and its own OnTouchListener for the four
 * btn_tvbox_ arrow buttons.
 */
public class Ctrl_Tvbox_Activity extends Activity implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Application object cast to App; onCreate takes ctrl from it, and each click reaches the
     * database helper through it.
     */
    App app;
    SmartCtrl ctrl;
    /**
     * Appliance ID, read once in onCreate and passed both to queryOrderID and to IRControl, so
     * every command on this screen targets that one appliance.
     */
    int jdID;
    /**
     * Device type sent as the first argument of every IRControl call from this screen.
     */
    static final int TYPE_TVBOX = 31;
    
    //控制tv的按钮
    ImageButton btn_tvbox_power = null;                               //电源
    ImageButton btn_tvbox_quiet = null;                               //静音
    ImageButton btn_tvbox_exit = null;                                //退出
    ImageButton btn_previous_page = null; 
    ImageButton btn_next_page = null;
    ImageButton btn_exit = null;
    ImageButton btn_stop = null;
    ImageButton btn_sound_channel = null;
    /**
     * Bound to R.id.btn_back rather than a btn_tvbox_ ID, and onClick matches it under that same
     * ID.
     */
    ImageButton btn_tvbox_back = null;
    /**
     * The four btn_tvbox_ direction buttons both send channel and volume commands on click and
     * swap the arrow images on touch.
     */
    ImageButton btn_tvbox_up = null;
    ImageButton btn_tvbox_down = null; 
    ImageButton btn_tvbox_left = null;
    ImageButton btn_tvbox_right = null;
    
    //数字按钮
    ImageButton btn_tvbox_num_0 = null;
    ImageButton btn_tvbox_num_1 = null;
    ImageButton btn_tvbox_num_2 = null;
    ImageButton btn_tvbox_num_3 = null;
    ImageButton btn_tvbox_num_4 = null;
    ImageButton btn_tvbox_num_5 = null;
    ImageButton btn_tvbox_num_6 = null;
    ImageButton btn_tvbox_num_7 = null;
    ImageButton btn_tvbox_num_8 = null;
    ImageButton btn_tvbox_num_9 = null;
    /**
     * These btn_num_ direction buttons send the plain direction commands, unlike the btn_tvbox_
     * arrows above, which send channel and volume commands.
     */
    ImageButton btn_tvbox_num_up = null;
    ImageButton btn_tvbox_num_down = null;
    ImageButton btn_tvbox_num_left = null;
    ImageButton btn_tvbox_num_right = null;
    ImageButton btn_tvbox_num_menu = null;
    ImageButton btn_tvbox_ensure = null;
    
    
    //箭头图片
    ImageView image_function_up = null;
    ImageView image_function_down = null;
    ImageView image_function_left = null;
    /**
     * Arrow images shown beside the direction buttons; only their backgrounds change, in setView
     * and SwitchPressImage.
     */
    ImageView image_function_right = null;
    
    //加载图片
    Bitmap bitmap_tvbox_up = null;
    /**
     * Bitmaps without a suffix are the resting arrows and those ending in _1 are the pressed ones;
     * all eight are loaded once in loadBitmap and recycled in onDestroy.
     */
    Bitmap bitmap_tvbox_down = null;
    Bitmap bitmap_tvbox_left = null;
    Bitmap bitmap_tvbox_right = null;
    Bitmap bitmap_tvbox_up_1 = null;
    Bitmap bitmap_tvbox_down_1 = null;
    Bitmap bitmap_tvbox_left_1 = null;
    Bitmap bitmap_tvbox_right_1 = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tvbox_ctrl);
        
        // The cast requires the manifest's application class to be App, or it throws
        // ClassCastException.
        app = (App) getApplication();
        ctrl = app.getCtrl();
        // Bundle.getInt returns 0 when the extras lack the "jdID" key, so the lookups would then
        // run against appliance 0.
        jdID = getIntent().getExtras().getInt("jdID");
        Log.i("liubin", "jdID = "+jdID);
        // Order matters: setView and setListener dereference the fields findview fills, and
        // setView wraps the bitmaps that loadBitmap loads.
        findview();
        loadBitmap(this);//加载背景图片
        setView();//设置背景图片
        setListener();
    }
    
    /**
     * Every ID looked up here must exist in layout_tvbox_ctrl, because setListener and setView
     * call methods on each result without a null check.
     */
    private void findview(){
        btn_tvbox_power = (ImageButton) findViewById(R.id.btn_tvbox_power);
        btn_tvbox_quiet = (ImageButton) findViewById(R.id.btn_tvbox_quiet);
        btn_tvbox_exit = (ImageButton) findViewById(R.id.btn_tvbox_exit);   
        
        btn_previous_page = (ImageButton) findViewById(R.id.btn_previous_page); 
        btn_next_page = (ImageButton) findViewById(R.id.btn_next_page);  
        btn_exit = (ImageButton) findViewById(R.id.btn_exit); 
        btn_stop = (ImageButton) findViewById(R.id.btn_stop); 
        btn_sound_channel = (ImageButton) findViewById(R.id.btn_sound_channel);
        btn_tvbox_back = (ImageButton) findViewById(R.id.btn_back);  
        btn_tvbox_up = (ImageButton) findViewById(R.id.btn_tvbox_up); 
        btn_tvbox_down = (ImageButton) findViewById(R.id.btn_tvbox_down);  
        btn_tvbox_left = (ImageButton) findViewById(R.id.btn_tvbox_left);  
        btn_tvbox_right = (ImageButton) findViewById(R.id.btn_tvbox_right);  
        
        //数字按钮
        btn_tvbox_num_0 = (ImageButton) findViewById(R.id.btn_num_0);   
        btn_tvbox_num_1 = (ImageButton) findViewById(R.id.btn_num_1);
        btn_tvbox_num_2 = (ImageButton) findViewById(R.id.btn_num_2); 
        btn_tvbox_num_3 = (ImageButton) findViewById(R.id.btn_num_3);
        btn_tvbox_num_4 = (ImageButton) findViewById(R.id.btn_num_4);  
        btn_tvbox_num_5 = (ImageButton) findViewById(R.id.btn_num_5);
        btn_tvbox_num_6 = (ImageButton) findViewById(R.id.btn_num_6); 
        btn_tvbox_num_7 = (ImageButton) findViewById(R.id.btn_num_7);
        btn_tvbox_num_8 = (ImageButton) findViewById(R.id.btn_num_8);  
        btn_tvbox_num_9 = (ImageButton) findViewById(R.id.btn_num_9); 
        btn_tvbox_num_up = (ImageButton) findViewById(R.id.btn_num_up);
        btn_tvbox_num_down = (ImageButton) findViewById(R.id.btn_num_down); 
        btn_tvbox_num_left = (ImageButton) findViewById(R.id.btn_num_left);
        btn_tvbox_num_right = (ImageButton) findViewById(R.id.btn_num_right); 
        btn_tvbox_num_menu = (ImageButton) findViewById(R.id.btn_num_menu);
        btn_tvbox_ensure = (ImageButton) findViewById(R.id.btn_ensure);
         
        //箭头图片
        image_function_up = (ImageView) findViewById(R.id.image_function_up);        
        image_function_down = (ImageView) findViewById(R.id.image_function_down);
        image_function_left = (ImageView) findViewById(R.id.image_function_left);
        image_function_right = (ImageView) findViewById(R.id.image_function_right);
    }
    
    /**
     * Registers 29 click listeners, one per button found in findview; a button left out here would
     * never send its command.
     */
    private void setListener() {
        btn_tvbox_power.setOnClickListener(this);
        btn_tvbox_quiet.setOnClickListener(this);
        btn_tvbox_exit.setOnClickListener(this);
        btn_previous_page.setOnClickListener(this);
        btn_next_page.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        btn_stop.setOnClickListener(this);

        btn_sound_channel.setOnClickListener(this);
        btn_tvbox_up.setOnClickListener(this);
        btn_tvbox_down.setOnClickListener(this);
        btn_tvbox_left.setOnClickListener(this);
        btn_tvbox_right.setOnClickListener(this);
        btn_tvbox_back.setOnClickListener(this);
 
        //数字按钮
        btn_tvbox_num_0.setOnClickListener(this);
        btn_tvbox_num_1.setOnClickListener(this);
        btn_tvbox_num_2.setOnClickListener(this);
        btn_tvbox_num_3.setOnClickListener(this);
        btn_tvbox_num_4.setOnClickListener(this);
        btn_tvbox_num_5.setOnClickListener(this);
        btn_tvbox_num_6.setOnClickListener(this);
        btn_tvbox_num_7.setOnClickListener(this);
        btn_tvbox_num_8.setOnClickListener(this);
        btn_tvbox_num_9.setOnClickListener(this);     
        btn_tvbox_num_up.setOnClickListener(this);
        btn_tvbox_num_down.setOnClickListener(this);
        btn_tvbox_num_left.setOnClickListener(this);
        btn_tvbox_num_right.setOnClickListener(this);     
        btn_tvbox_num_menu.setOnClickListener(this);
        btn_tvbox_ensure.setOnClickListener(this);

        // These four also keep their click listeners, so one tap swaps the arrow image and sends a
        // command, because onTouch returns false.
        btn_tvbox_up.setOnTouchListener(this);
        btn_tvbox_down.setOnTouchListener(this);
        btn_tvbox_left.setOnTouchListener(this);
        btn_tvbox_right.setOnTouchListener(this);
    }
    
    /**
     * Reads each drawable through loadImage.readBitMap, the four resting arrows first and then
     * their four pressed variants.
     */
    private void loadBitmap(Context contex){
        bitmap_tvbox_up = loadImage.readBitMap(contex, R.drawable.tv_function_up);
        bitmap_tvbox_down = loadImage.readBitMap(contex, R.drawable.tv_function_down);
        bitmap_tvbox_left = loadImage.readBitMap(contex, R.drawable.tv_function_left);
        bitmap_tvbox_right = loadImage.readBitMap(contex, R.drawable.tv_function_right);
        
        bitmap_tvbox_up_1 = loadImage.readBitMap(contex, R.drawable.tv_function_up_1);
        bitmap_tvbox_down_1 = loadImage.readBitMap(contex, R.drawable.tv_function_down_1);
        bitmap_tvbox_left_1 = loadImage.readBitMap(contex, R.drawable.tv_function_left_1);
        bitmap_tvbox_right_1 = loadImage.readBitMap(contex, R.drawable.tv_function_right_1);
    }
    
    /**
     * Shows the resting arrows at startup; SwitchPressImage later replaces these backgrounds while
     * an arrow button is held.
     */
    private void setView(){
        image_function_up.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_up));   
        image_function_down.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_down));       
        image_function_left.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_left));
        image_function_right.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_right));
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for any branch that does no lookup, and is sent as it is.
        int orderID = 0;
        switch (v.getId()) {
            case R.id.btn_tvbox_power:
                // Order IDs are found by appliance ID plus command name, so each string in this
                // switch must match the stored command name exactly.
                orderID = app.getDbOPerate().queryOrderID(jdID, "电源");
                Log.i("liubin", "orderID = "+orderID);
                break;
            case R.id.btn_tvbox_quiet:
                orderID = app.getDbOPerate().queryOrderID(jdID, "静音");
                break;
            // Closes the screen and returns early, so the exit button is the only click that sends
            // no IR command.
            case R.id.btn_tvbox_exit:
                this.finish();//退出当前界面
                return;
            case R.id.btn_previous_page:
                orderID = app.getDbOPerate().queryOrderID(jdID, "上一页");
                break;
            case R.id.btn_next_page:
                orderID = app.getDbOPerate().queryOrderID(jdID, "下一页");
                break;
            case R.id.btn_exit:
                orderID = app.getDbOPerate().queryOrderID(jdID, "退出");
                break;
            case R.id.btn_stop:
                orderID = app.getDbOPerate().queryOrderID(jdID, "暂停");
                break;
            case R.id.btn_sound_channel:
                orderID = app.getDbOPerate().queryOrderID(jdID, "声道");
                break;
            case R.id.btn_back:
                orderID = app.getDbOPerate().queryOrderID(jdID, "返回");
                break;
            // The up and down arrows send channel plus and minus, and left and right send volume
            // minus and plus; the btn_num_ direction buttons below send plain directions.
            case R.id.btn_tvbox_up:
                orderID = app.getDbOPerate().queryOrderID(jdID, "频道+");
                break;
            case R.id.btn_tvbox_down:
                orderID = app.getDbOPerate().queryOrderID(jdID, "频道-");
                break;
            case R.id.btn_tvbox_left:
                orderID = app.getDbOPerate().queryOrderID(jdID, "音量-");
                break;
            case R.id.btn_tvbox_right:
                orderID = app.getDbOPerate().queryOrderID(jdID, "音量+");
                break;
            // Digit buttons use the digit itself as the command name, "0" through "9".
            case R.id.btn_num_0:
                orderID = app.getDbOPerate().queryOrderID(jdID, "0");
                break;
            case R.id.btn_num_1:
                orderID = app.getDbOPerate().queryOrderID(jdID, "1");
                break;
            case R.id.btn_num_2:
                orderID = app.getDbOPerate().queryOrderID(jdID, "2");
                break;
            case R.id.btn_num_3:
                orderID = app.getDbOPerate().queryOrderID(jdID, "3");
                break;
            case R.id.btn_num_4:
                orderID = app.getDbOPerate().queryOrderID(jdID, "4");
                break;
            case R.id.btn_num_5:
                orderID = app.getDbOPerate().queryOrderID(jdID, "5");
                break;
            case R.id.btn_num_6:
                orderID = app.getDbOPerate().queryOrderID(jdID, "6");
                break;
            case R.id.btn_num_7:
                orderID = app.getDbOPerate().queryOrderID(jdID, "7");
                break;
            case R.id.btn_num_8:
                orderID = app.getDbOPerate().queryOrderID(jdID, "8");
                break;
            case R.id.btn_num_9:
                orderID = app.getDbOPerate().queryOrderID(jdID, "9");
                break;
            // Direction and menu keys in the lower button group look up by the direction or key
            // name.
            case R.id.btn_num_up:
                orderID = app.getDbOPerate().queryOrderID(jdID, "上");
                break;
            case R.id.btn_num_down:
                orderID = app.getDbOPerate().queryOrderID(jdID, "下");
                break;
            case R.id.btn_num_left:
                orderID = app.getDbOPerate().queryOrderID(jdID, "左");
                break;
            case R.id.btn_num_right:
                orderID = app.getDbOPerate().queryOrderID(jdID, "右");
                break;
            case R.id.btn_num_menu:
                orderID = app.getDbOPerate().queryOrderID(jdID, "菜单");
                break;
            case R.id.btn_ensure:
                orderID = app.getDbOPerate().queryOrderID(jdID, "确定");
                break;
            default:
                break;
        }
        // Every click but exit reaches this line, including any unmatched ID. Cases that do no
        // lookup leave orderID at 0, and jdID is sent along with the command ID.
        ctrl.IRControl(TYPE_TVBOX, orderID, jdID);
    }   
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only press and release change the arrow image; every other touch action falls to default
        // and leaves the image as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                SwitchPressImage(v, true);
                break;
            case MotionEvent.ACTION_UP:
                SwitchPressImage(v, false);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the button still performs its normal
        // click and onClick still sends the command.
        return false;
    }
    
    /**
     * Wraps the shared bitmap in a new BitmapDrawable on each call. For example, pressing
     * btn_tvbox_up sets image_function_up to bitmap_tvbox_up_1, and releasing it puts
     * bitmap_tvbox_up back.
     */
    private void SwitchPressImage(View v, boolean isPressDown){
        switch (v.getId()) {
            case R.id.btn_tvbox_up:                
                if(isPressDown){
                    image_function_up.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_up_1));
                }else{
                    image_function_up.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_up));
                }
                break;
            case R.id.btn_tvbox_down:
                if(isPressDown){
                    image_function_down.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_down_1));
                }else{
                    image_function_down.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_down));
                }
                break;
            case R.id.btn_tvbox_left:
                if(isPressDown){
                    image_function_left.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_left_1));
                }else{
                    image_function_left.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_left));
                }
                break;
            case R.id.btn_tvbox_right:
                if(isPressDown){
                    image_function_right.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_right_1));
                }else{
                    image_function_right.setBackgroundDrawable(new BitmapDrawable(bitmap_tvbox_right));
                }
                break;
            // Any view other than the four arrow buttons leaves the images unchanged; only those
            // four have this activity as touch listener.
            default:
                break;
        }

    }
    
    @Override
         protected void onResume(){ 
        // Does nothing beyond the framework's own resume handling.
        super.onResume(); 
      } 
    
    @Override
         protected void onDestroy(){
           super.onDestroy();   
           // After recycle the bitmaps can no longer be drawn, so nothing on this screen may use
           // them afterwards; each field must be non-null, which holds once onCreate has loaded
           // them.
           bitmap_tvbox_up.recycle();
           bitmap_tvbox_down.recycle();
           bitmap_tvbox_left.recycle();
           bitmap_tvbox_right.recycle();
           bitmap_tvbox_up_1.recycle();
           bitmap_tvbox_down_1.recycle();
           bitmap_tvbox_left_1.recycle();
           bitmap_tvbox_right_1.recycle();
           // Asks the runtime for a collection run after the bitmaps are released; the runtime may
           // not act on it at once.
           System.gc();
         }
    
}
