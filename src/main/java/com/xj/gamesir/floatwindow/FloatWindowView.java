/*
 * Builds the floating controller panel entirely in code. A row of four clickable columns (GCM,
 * HID, SPP, hide) split by thin dividers sits above a thin rule and a status strip holding the
 * state text and a small icon button. Icons are decoded from asset PNGs opened in the constructor.
 * Which column shows the red recommend badge depends on BLE support, FloatWindowManager.visible
 * and FloatWindowFlags. Click listeners and a BluetoothStatusMonitor are wired to the text views.
 * updateConnectionTexts rewrites those texts from FloatWindowManager's connection flags, with
 * later flags overriding the status line.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.BluetoothStatusMonitor;

import java.io.InputStream;

/**
 * 悬浮窗展示类
 */
public final class FloatWindowView extends LinearLayout {
    /**
     * Initial panel size in pixels, copied from the layout params at the end of the constructor;
     * being static, the last view built sets them for every reader.
     */
    public static int width;
    public static int height;

    /**
     * Used only to open the icon PNGs from the constructing context's assets.
     */
    private AssetManager assets;

    /**
     * 实例化悬浮窗样式
     */
    public FloatWindowView(Context context) {
        super(context);

        assets = context.getAssets();

        // 设置垂直布局
        setOrientation(VERTICAL);

        // 400 x 150 dp converted to pixels, e.g. 800 x 300 at density 2.0.
        LayoutParams param = new LayoutParams(
                dpToPx(context, 400),  // 宽
                dpToPx(context, 150)); // 高

        // Declared outside the try so the close block after it can reach them; any still null when
        // an open throws are skipped by the empty catches there.
        InputStream hidIs = null;
        InputStream sppIs = null;
        InputStream helpIs = null;
        InputStream hideIs = null;
        InputStream closeIs = null;
        try {
            // All five icons are opened before any layout work, so a missing asset throws before
            // any child is added and jumps straight to the catch.
            hidIs       = assets.open("gamesir_conn_hid.png");      //HID
            sppIs       = assets.open("gamesir_conn_spp.png");      //SPP
            helpIs      = assets.open("gamesir_conn_help.png");     //GCM
            hideIs      = assets.open("gamesir_conn_hide.png");     //隐藏
            closeIs     = assets.open("gamesir_bluetoothsetting.png");

            // Params are set only after every asset opened, so a failed open leaves the view
            // without them.
            setLayoutParams(param);

            // 设置整个面板背景样式
            GradientDrawable gdBg = new GradientDrawable();
            gdBg.setShape(GradientDrawable.RECTANGLE);// 默认矩形
            // Alpha C0 makes the dark fill partly see-through; the radius 20 here and on the other
            // drawables is raw pixels, not dp.
            gdBg.setColor(Color.parseColor("#C0211b1a"));// 使用ARGB混合色设置背景色
            gdBg.setCornerRadius(20); // 圆角矩形
            gdBg.setStroke(dpToPx(context, 1), Color.parseColor("#FFEBEBEB"));// 使用ARGB混合色设置边框描边色 和  粗细
            setBackground(gdBg);

            // 上半部分 控制模块
            LinearLayout bottomLL = new LinearLayout(context);//新建一个线性布局容器
            // Despite its name, this 100 dp row is added first and so sits at the top of the
            // vertical panel.
            LayoutParams bottomLLParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,  // 宽
                    dpToPx(context, 100));                   // 高
            bottomLL.setOrientation(HORIZONTAL);    // 设置水平布局
            bottomLL.setGravity(Gravity.CENTER);    // 子容器居中

            // 设置默认模式色 按下模式色 点击模式色
            GradientDrawable gdUnSelect1 = new GradientDrawable();
            gdUnSelect1.setShape(GradientDrawable.RECTANGLE);// 默认矩形
            // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the
            // top-left is rounded, matching the panel corner above the first column.
            gdUnSelect1.setCornerRadii(new float[] {20,20,0,0,0,0,0,0});// 自定义圆角   会覆盖掉setCornerRadius
            gdUnSelect1.setColor(Color.parseColor("#FFFD8900"));// 使用ARGB混合色设置背景色


            // Square-cornered fill for the two middle columns, which touch no panel corner.
            GradientDrawable gdPressed1 = new GradientDrawable();
            gdPressed1.setShape(GradientDrawable.RECTANGLE);//
            gdPressed1.setColor(Color.parseColor("#FFFD8900"));// 使用ARGB混合色设置背景色

            GradientDrawable gdFocus1 = new GradientDrawable();
            gdFocus1.setShape(GradientDrawable.RECTANGLE);//
            // Rounds only the top-right corner; used by the last (hide) column at the panel's
            // right edge.
            gdFocus1.setCornerRadii(new float[] {0,0,20,20,0,0,0,0});// 自定义圆角   会覆盖掉setCornerRadius
            gdFocus1.setColor(Color.parseColor("#FFFD8900"));// 使用ARGB混合色设置背景色


            // Each state list holds only pressed, focused and selected entries, so a column in
            // none of those states draws no background, and the orange shows only while it is
            // touched or highlighted.
            StateListDrawable sldUnSelect1 = new StateListDrawable();
            sldUnSelect1.addState(new int[]{android.R.attr.state_pressed}, gdUnSelect1);
            sldUnSelect1.addState(new int[]{android.R.attr.state_focused}, gdUnSelect1);
            sldUnSelect1.addState(new int[]{android.R.attr.state_selected}, gdUnSelect1);

            StateListDrawable sldPressed1 = new StateListDrawable();
            sldPressed1.addState(new int[]{android.R.attr.state_pressed}, gdPressed1);
            sldPressed1.addState(new int[]{android.R.attr.state_focused}, gdPressed1);
            sldPressed1.addState(new int[]{android.R.attr.state_selected}, gdPressed1);

            // A second list with the same fill, so the HID and SPP columns each own a separate
            // StateListDrawable whose state follows only its own view.
            StateListDrawable sldPressed2 = new StateListDrawable();
            sldPressed2.addState(new int[]{android.R.attr.state_pressed}, gdPressed1);
            sldPressed2.addState(new int[]{android.R.attr.state_focused}, gdPressed1);
            sldPressed2.addState(new int[]{android.R.attr.state_selected}, gdPressed1);

            StateListDrawable sldFocus1 = new StateListDrawable();
            sldFocus1.addState(new int[]{android.R.attr.state_pressed}, gdFocus1);
            sldFocus1.addState(new int[]{android.R.attr.state_focused}, gdFocus1);
            sldFocus1.addState(new int[]{android.R.attr.state_selected}, gdFocus1);

            // 左侧 GCM 部分
            LinearLayout linear1 = new LinearLayout(context);//新建一个线性布局容器
            // Width 0 with weight 1 on all four columns splits the width left over after the 1 dp
            // dividers evenly among them.
            LinearLayout.LayoutParams linear1Param = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT);
            linear1Param.weight = 1;  //指的是线性布局容器在 父容器中的权重值

            linear1.setGravity(Gravity.CENTER);     // 居中
            // Being clickable lets the pressed state reach the state-list background.
            linear1.setClickable(true);             // 可点击
            linear1.setOrientation(VERTICAL);       // 垂直布局
            linear1.setBackground(sldUnSelect1);    // 设置左侧背景


            // 连接字样
            TextView linear1BottomText = new TextView(context);
            LayoutParams linear1BottomTextParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,      // 宽
                    LayoutParams.WRAP_CONTENT);     // 高
            linear1BottomText.setTextColor(Color.WHITE);// 字体白色
            // Fixed ids tag the four label texts: 10001 HID, 10002 SPP, 10003 status, 10004 GCM.
            // The same TextViews are also handed directly to DeviceScanListener.
            linear1BottomText.setId(10004);             // 设置id
            linear1BottomText.setText("连接");          // 显示文本字样
            linear1BottomText.setGravity(Gravity.CENTER);         //居中对齐

            // 图标
            ImageView linear1TopImg = new ImageView(context);
            LayoutParams linear1TopImgParam = new LayoutParams(
                    dpToPx(context, 60),    // 宽
                    dpToPx(context, 40));   // 高

            // The help asset serves as the GCM column icon.
            linear1TopImg.setBackground(loadDrawable(helpIs));
            /* 判断系统是否支持BlE连接 */
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // 设置推荐角标样式
                GradientDrawable gdTJBg = new GradientDrawable();
                // With BLE the GCM column carries the badge. Its gravity becomes CENTER_HORIZONTAL
                // so badge, icon and text stack from the top instead of being centred as a group.
                gdTJBg.setShape(GradientDrawable.RECTANGLE);// 默认矩形
                gdTJBg.setColor(Color.parseColor("#C0FF0000"));// 使用ARGB混合色设置背景色
                gdTJBg.setCornerRadius(20); // 圆角矩形

                //推荐角标
                TextView tjText = new TextView(context);
                LayoutParams tjTextParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,      // 宽
                        LayoutParams.WRAP_CONTENT);     // 高
                // The negative bottom margin pulls the icon up under the badge. For example, -5 dp
                // at density 2.0 gives -9.5 before the cast, and truncation toward zero makes it
                // -9 px.
                tjTextParam.gravity = Gravity.RIGHT | Gravity.TOP;
                tjTextParam.rightMargin = dpToPx(context,8);  // 增加上下左右的外边距
                tjTextParam.topMargin = dpToPx(context,8);
                tjTextParam.bottomMargin = dpToPx(context,-5);
                tjText.setTextColor(Color.WHITE);// 字体白色
                tjText.setText("推荐");           // 显示文本字样
                tjText.setTextSize(10);             // 字号
                // Padding here is raw pixels, unlike the dp margins above.
                tjText.setPadding(15, 3, 15, 3);    // 增加上下左右的内边距
                tjText.setBackground(gdTJBg);

                // 因为需要从上方来垂直居中，所以需要改为居中对齐
                linear1.setGravity(Gravity.CENTER_HORIZONTAL);
                // Added before the icon and text, so the badge is the first child and sits above
                // them.
                linear1.addView(tjText,tjTextParam);
            } else {
                // Without BLE the GCM column is disabled, so it performs no clicks.
                // updateConnectionTexts may later replace this label with its own unsupported
                // text.
                linear1.setEnabled(false);
                // Back to full centring, since no badge sits on top.
                linear1.setGravity(Gravity.CENTER);
                linear1BottomText.setText("不支持GCM");
            }

            // addView
            linear1.addView(linear1TopImg, linear1TopImgParam);     //按照顺序在线性布局容器中添加图标
            linear1.addView(linear1BottomText, linear1BottomTextParam);//按照顺序在线性布局容器中添加字样

            // HID 部分
            LinearLayout linear2 = new LinearLayout(context);//新建一个线性布局容器
            LinearLayout.LayoutParams linear2Param = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT);
            linear2Param.weight = 1;
            // Gravity follows the same test as the HID badge below: no BLE, flagSet and visible
            // all hold. Only then is the column top-aligned.
            if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                if(FloatWindowFlags.isFlagSet() && FloatWindowManager.visible)
                {
                    // 因为需要从上方来垂直居中，所以需要改为居中对齐
                    linear2.setGravity(Gravity.CENTER_HORIZONTAL);
                }else{
                    // Fully centred when the HID column has no badge.
                    linear2.setGravity(Gravity.CENTER);
                }
            }else{
                linear2.setGravity(Gravity.CENTER);
            }

            linear2.setClickable(true);                 // 可点击
            linear2.setOrientation(VERTICAL); 		    // 垂直布局
            linear2.setBackground(sldPressed1); 	    // 设置背景

            // 连接字样
            TextView linear2BottomText = new TextView(context);
            LayoutParams bottomText1Param = new LayoutParams(
                    LayoutParams.MATCH_PARENT,      // 宽
                    LayoutParams.WRAP_CONTENT);     // 高
            linear2BottomText.setTextColor(Color.WHITE);// 字体白色
            linear2BottomText.setId(10001);             // 设置id
            linear2BottomText.setText("连接");           // 显示文本字样
            linear2BottomText.setGravity(Gravity.CENTER);          //居中对齐
            // 图标
            ImageView linear2TopImg = new ImageView(context);
            LayoutParams linear2TopImgParam = new LayoutParams(
                    dpToPx(context, 60),
                    dpToPx(context, 40));
            linear2TopImg.setBackground(loadDrawable(hidIs));
            if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){

                // HID gets the badge only without BLE and with flagSet and visible both true.
                // Without BLE, with visible true but flagSet false, no column gets a badge at all.
                if(FloatWindowFlags.isFlagSet() && FloatWindowManager.visible)
                {
                    // 设置推荐角标样式
                    GradientDrawable gdTJBg = new GradientDrawable();
                    gdTJBg.setShape(GradientDrawable.RECTANGLE);// 默认矩形
                    gdTJBg.setColor(Color.parseColor("#C0FF0000"));// 使用ARGB混合色设置背景色
                    gdTJBg.setCornerRadius(20); // 圆角矩形

                    //推荐角标
                    TextView tjText = new TextView(context);
                    LayoutParams tjTextParam = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,      // 宽
                            LayoutParams.WRAP_CONTENT);     // 高
                    tjTextParam.gravity = Gravity.RIGHT | Gravity.TOP;
                    tjTextParam.rightMargin = dpToPx(context,8);  // 增加上下左右的外边距
                    tjTextParam.topMargin = dpToPx(context,8);
                    tjTextParam.bottomMargin = dpToPx(context,-5);
                    tjText.setTextColor(Color.WHITE);// 字体白色
                    tjText.setText("推荐");           // 显示文本字样
                    tjText.setTextSize(10);             // 字号
                    tjText.setPadding(15, 3, 15, 3);    // 增加上下左右的内边距
                    tjText.setBackground(gdTJBg);

                    linear2.addView(tjText,tjTextParam);
                }
            }

            // addView
            linear2.addView(linear2TopImg, linear2TopImgParam);
            linear2.addView(linear2BottomText, bottomText1Param);

            // SPP 部分
            LinearLayout linear3 = new LinearLayout(context);//新建一个线性布局容器
            LinearLayout.LayoutParams linear3Param = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT);
            linear3Param.weight = 1;
            // This is the exact negation of the SPP badge test below, so the column is top-aligned
            // only when it shows the badge.
            if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || FloatWindowManager.visible)
            {
                linear3.setGravity(Gravity.CENTER);
            }else{
                // 因为需要从上方来垂直居中，所以需要改为居中对齐
                linear3.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            linear3.setClickable(true);                 // 可点击
            linear3.setOrientation(VERTICAL); 		    // 垂直布局
            linear3.setBackground(sldPressed2); 		    // 设置背景

            // 连接字样
            TextView linear3BottomText = new TextView(context);
            LayoutParams linear3BottomTextParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,      // 宽
                    LayoutParams.WRAP_CONTENT);     // 高
            linear3BottomText.setTextColor(Color.WHITE);// 字体白色
            linear3BottomText.setId(10002);             // 设置id
            linear3BottomText.setText("连接");           // 显示文本字样
            linear3BottomText.setGravity(Gravity.CENTER);          //居中对齐

            // 图标
            ImageView linear3TopImg = new ImageView(context);
            LayoutParams linear3TopImgParam = new LayoutParams(
                    dpToPx(context, 60),
                    dpToPx(context, 40));
            linear3TopImg.setBackground(loadDrawable(sppIs));
            // SPP is recommended when there is no BLE and visible is false, whatever flagSet
            // holds.
            if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !FloatWindowManager.visible){
                // 设置推荐角标样式
                GradientDrawable gdTJBg = new GradientDrawable();
                gdTJBg.setShape(GradientDrawable.RECTANGLE);// 默认矩形
                gdTJBg.setColor(Color.parseColor("#C0FF0000"));// 使用ARGB混合色设置背景色
                gdTJBg.setCornerRadius(20); // 半径

                //推荐角标
                TextView tjText = new TextView(context);
                LayoutParams tjTextParam = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,      // 宽
                        LayoutParams.WRAP_CONTENT);     // 高
                tjTextParam.gravity = Gravity.RIGHT | Gravity.TOP;  // 右上角
                tjTextParam.rightMargin = dpToPx(context,8);  // 增加上下左右的外边距
                tjTextParam.topMargin = dpToPx(context,8);
                tjTextParam.bottomMargin = dpToPx(context,-5);
                tjText.setTextColor(Color.WHITE);   // 字体白色
                tjText.setText("推荐");             // 显示文本字样
                tjText.setTextSize(10);             // 字号
                tjText.setPadding(15, 3, 15, 3);    // 增加上下左右的内边距
                tjText.setBackground(gdTJBg);

                linear3.addView(tjText,tjTextParam);
            }

            // addView
            linear3.addView(linear3TopImg, linear3TopImgParam);
            linear3.addView(linear3BottomText, linear3BottomTextParam);

            // 隐藏 部分
            LinearLayout linear4 = new LinearLayout(context);//新建一个线性布局容器
            LinearLayout.LayoutParams linear4Param = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT);
            linear4Param.weight = 1;
            linear4.setGravity(Gravity.CENTER);
            linear4.setClickable(true);                 // 可点击
            linear4.setOrientation(VERTICAL); 		    // 垂直布局
            linear4.setBackground(sldFocus1); 		    // 设置背景

            // 隐藏字样
            TextView linear4BottomText = new TextView(context);
            LayoutParams linear4BottomTextParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,      // 宽
                    LayoutParams.WRAP_CONTENT);     // 高
            linear4BottomText.setTextColor(Color.WHITE);// 字体白色
            linear4BottomText.setText("隐藏");           // 显示文本字样
            linear4BottomText.setGravity(Gravity.CENTER);          //居中对齐

            // 图标
            ImageView linear4TopImg = new ImageView(context);
            LayoutParams linear4TopImgParam = new LayoutParams(
                    dpToPx(context, 60),
                    dpToPx(context, 40));
            linear4TopImg.setBackground(loadDrawable(hideIs));

            // addView
            linear4.addView(linear4TopImg, linear4TopImgParam);
            linear4.addView(linear4BottomText, linear4BottomTextParam);

            // Children go in left to right: GCM, divider, HID, divider, SPP, divider, hide.
            bottomLL.addView(linear1, linear1Param);
            // 按键之间 添加分割线
            View xline1 = new View(context);
            // One params object is shared by all three dividers, so any later change to it affects
            // all of them.
            LinearLayout.LayoutParams xlineParam = new LinearLayout.LayoutParams(
                    dpToPx(context, 1),       // 宽
                    LayoutParams.MATCH_PARENT);       // 高充满

            // Alpha 38 keeps the divider faint over the dark panel.
            xline1.setBackgroundColor(Color.parseColor("#38D9DED9"));
            xline1.setLayoutParams(xlineParam);
            bottomLL.addView(xline1);//按照顺序在线性布局容器中添加分割线

            bottomLL.addView(linear2, linear2Param);

            View xline2 = new View(context);
            xline2.setBackgroundColor(Color.parseColor("#38D9DED9"));
            xline2.setLayoutParams(xlineParam);
            bottomLL.addView(xline2);//按照顺序在线性布局容器中添加分割线

            bottomLL.addView(linear3, linear3Param);

            View xline3 = new View(context);
            xline3.setBackgroundColor(Color.parseColor("#38D9DED9"));
            xline3.setLayoutParams(xlineParam);
            bottomLL.addView(xline3);//按照顺序在线性布局容器中添加分割线

            // The hide column closes the row, its top-right rounded fill meeting the panel corner.
            bottomLL.addView(linear4, linear4Param);

            // 下半部分 状态栏
            RelativeLayout topLL = new RelativeLayout(context);//新建一个布局容器
            LayoutParams topLLParam = new LayoutParams(
                    LayoutParams.MATCH_PARENT,       // 宽
                    dpToPx(context, 50));        // 高
            ImageButton imageButton = new ImageButton(context);
            RelativeLayout.LayoutParams imageButtonParam = new RelativeLayout.LayoutParams(
                    dpToPx(context, 16),
                    dpToPx(context, 16));
            imageButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//对齐父布局右边
            imageButtonParam.addRule(RelativeLayout.CENTER_VERTICAL);// 垂直居中
            imageButtonParam.rightMargin = dpToPx(context, 10);
            imageButton.setBackground(loadDrawable(closeIs));

            imageButton.setOnClickListener(new CloseClickListener(this, context));

            topLL.addView(imageButton, imageButtonParam);

            //连接状态
            TextView stateTv = new TextView(context);
            stateTv.setId(10003);
            // Initial prompt; updateConnectionTexts overwrites it only once some connection flag
            // is true.
            stateTv.setText("请在上方选择手柄连接模式");
            stateTv.setTextColor(Color.WHITE);      // 字体白色
            stateTv.setGravity(Gravity.CENTER);     // 居中对齐

            // Filling the whole strip, the text is drawn over the button added before it. A
            // TextView is not clickable by default, so taps still reach the button.
            RelativeLayout.LayoutParams stateTvParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            stateTvParam.addRule(RelativeLayout.CENTER_IN_PARENT);        //居中

            topLL.addView(stateTv, stateTvParam);

            // add  3个View 容器
            addView(bottomLL, bottomLLParam);
            // 控制模块与状态栏之间 添加一个分割线
            View xline4 = new View(context);
            LayoutParams xlineParam2 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,       // 宽
                    dpToPx(context, 1));        // 高
            xline4.setBackgroundColor(Color.parseColor("#38D9DED9"));
            xline4.setLayoutParams(xlineParam2);
            addView(xline4);
            // Final vertical order: control row, 1 dp rule, status strip.
            addView(topLL, topLLParam);



            // 焦点按键事件
            linear1.setOnClickListener(new GcmConnectClickListener(this, context));

            linear2.setOnClickListener(new HidConnectClickListener(this, context));

            linear3.setOnClickListener(new SppConnectClickListener(this, context));

            linear4.setOnClickListener(new HideClickListener(this, context));

            // The monitor gets the application context. Its listener gets the status, HID, SPP and
            // GCM texts in that order, the same order refreshStatusTexts takes.
            BluetoothStatusMonitor monitor = new BluetoothStatusMonitor(context.getApplicationContext());
            monitor.setStatusListener(new DeviceScanListener(this, stateTv,linear2BottomText,linear3BottomText,linear1BottomText,context));

        } // end try
        catch(Exception ex)
        {
            // Any failure while building, such as a missing asset, is only logged; the constructor
            // carries on with whatever was added before it.
            ex.printStackTrace();
            Log.e("error",ex.toString());
        }

        // 窗口初始尺寸
        width = getLayoutParams().width;
        // Read after the try, so these reflect the 400 x 150 dp params only when the try got as
        // far as setLayoutParams.
        height = getLayoutParams().height;

        try
        {
            // Each stream is closed in its own try, so one failure, including a null left by a
            // failed open, does not stop the rest from closing.
            hidIs.close();
        }
        catch(Exception ex)
        {
        }
        try
        {
            sppIs.close();
        }
        catch(Exception ex)
        {
        }
        try
        {
            helpIs.close();
        }
        catch(Exception ex)
        {
        }
        try
        {
            hideIs.close();
        }
        catch(Exception ex)
        {
        }
        try
        {
            closeIs.close();
        }
        catch(Exception ex)
        {
        }
        // Bluetooth set-up runs last, and runs even when building the panel failed.
        BluetoothInstance.getInstance().initBluetooth();
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to nearest. For example, 1 dp at
     * density 1.5 gives 2.0, so 2 px, and 60 dp at density 2.0 gives 120 px.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 加载Drawable
     *
     * @param is 资源inputstream
     * @return 设置的背景drawable
     */
    private static Drawable loadDrawable(InputStream is) {
        // decodeStream returns null when it cannot decode the stream; the drawable wraps whatever
        // it returns.
        Bitmap bm = BitmapFactory.decodeStream(is);
        Drawable bd = new BitmapDrawable(bm);
        return bd;
    }

    /**
     * Instance entry point for holders of the view; delegates to the static form with this as the
     * view.
     */
    void refreshStatusTexts(TextView stateText, TextView hidText, TextView sppText, TextView gcmText) {
        updateConnectionTexts(this, stateText, hidText, sppText, gcmText);
    }

    /**
     * 根据各模式的连接状态刷新按键字样和状态栏
     */
    static void updateConnectionTexts(FloatWindowView view, TextView stateText, TextView hidText, TextView sppText, TextView gcmText) {
        // The HID label follows deviceFound, while the SPP and GCM labels switch between connect
        // and disconnect wording.
        if (FloatWindowManager.deviceFound) {
            hidText.setText("连接成功");
        } else {
            hidText.setText("连接");
        }
        if (FloatWindowManager.sppConnected) {
            sppText.setText("断开");
        } else {
            sppText.setText("连接");
        }
        if (FloatWindowManager.gcmConnected) {
            gcmText.setText("断开");
        } else if (!view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // When GCM is not connected and the device lacks BLE, this replaces the constructor's
            // 不支持GCM label.
            gcmText.setText("不支持BLE");
        } else {
            gcmText.setText("连接");
        }
        // Status checks run GCM, HID, SPP, then USB, and each true flag overwrites the previous
        // text. So USB beats SPP, SPP beats HID, and HID beats GCM. For example, with HID and SPP
        // both true the SPP line shows. With none true the status text is left as it was.
        if (FloatWindowManager.gcmConnected) {
            stateText.setText(FloatWindowManager.deviceName + " GCM模式已连接");
        }
        if (FloatWindowManager.deviceFound) {
            stateText.setText(FloatWindowManager.deviceName + " HID模式已连接");
        }
        if (FloatWindowManager.sppConnected) {
            stateText.setText(FloatWindowManager.deviceName + " SPP模式已连接");
        }
        if (FloatWindowManager.usbConnected) {
            stateText.setText(FloatWindowManager.deviceName + " 已连接");
        }
    }
}
