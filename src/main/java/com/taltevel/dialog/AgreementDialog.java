/*
 * Builds an agreement dialog entirely in code: a bold title, a scrollable block of HTML text and a
 * row with agree and disagree buttons. The Builder collects the title, text and two listeners
 * through chained setters, then create() builds the views, shows the dialog and sizes its window
 * from the screen metrics. The dialog cannot be cancelled, so it closes only when a listener or
 * other code dismisses it. refresh() throws away the current dialog and builds a new one from the
 * Builder's current values.
 */
package com.taltevel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AgreementDialog extends Dialog
{
    public AgreementDialog(Context context)
    {
        super(context);
    }
    public AgreementDialog(Context context, int theme){
        super(context, theme);
    }

    /**
     * Holds settings until create() turns them into a dialog; each setter returns the same Builder
     * so calls can be chained.
     */
    public static class Builder {
        /**
         * 窗口要应用的context
         */
        private Context context;
        /**
         * 窗口标题
         */
        private String title;
        /**
         * 窗口内容
         */
        private String content;
        /**
         * 积极按钮的监听
         */
        private DialogInterface.OnClickListener confirmClickListener;
        /**
         * 消极按钮的监听
         */
        private DialogInterface.OnClickListener cancelClickListener;

        /**
         * Most recently created dialog; refresh() dismisses it, and the button handlers pass it to
         * the listeners.
         */
        AgreementDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }
        //设置文本
        public Builder setMessage(String str) {
            this.content = str;
            return this;
        }
        //设置标题
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        //同意按键事件绑定
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.confirmClickListener = listener;
            return this;
        }
        //不同意按键事件绑定
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        /**
         * Rebuilds and shows a new dialog so that changed title, text or listeners take effect;
         * the new dialog replaces the field.
         */
        public void refresh(){
            if(dialog != null)
                 dialog.dismiss();
            create();
        }


        /**
         * 创建并显示窗口
         */
        public AgreementDialog create() {

            // Every call makes a new dialog and overwrites the field, so a dialog from an earlier
            // create() stays on screen unless it was dismissed.
            dialog = new AgreementDialog(context);
            LinearLayout vsrc = new LinearLayout(context);
            vsrc.setOrientation(LinearLayout.VERTICAL);
            vsrc.setPadding(30, 30, 30, 30);
            vsrc.setBackgroundColor(Color.WHITE);
            vsrc.setGravity(Gravity.CENTER_HORIZONTAL);


            // This rounded drawable replaces the plain white colour set above: white fill, 8-pixel
            // light grey border, corner radius 40.
            GradientDrawable dra = createRectangleDrawable(Color.parseColor("#ffffff"),
                    Color.parseColor("#F5F5F5"), 8, 40);
            vsrc.setBackground(dra);

            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tv_title = new TextView(context);
            tv_title.setText(title);
            tv_title.setTextSize(16);
            tv_title.setMaxLines(10);
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_title.setTextColor(Color.BLUE);
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_title.setHeight(60);
            tv_title.setMaxLines(10);
            tv_title.setGravity(Gravity.CENTER);
            // Leaves 10 pixels above the title and 30 below it before the text area.
            layout.setMargins(0, 10, 0, 30);
            tv_title.setLayoutParams(layout);
            vsrc.addView(tv_title);


            // Full height with weight 1 makes the scroll view take the space left between the
            // title and the button row, so the buttons stay visible when the text is long.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            ScrollView sc = new ScrollView(context);
            sc.setScrollbarFadingEnabled(false);
            sc.setLayoutParams(layoutParams);
            TextView textView = new TextView(context);
            textView.setText(Html.fromHtml(content));
            textView.setLineSpacing(1.0f,1.2f);
            textView.setTextSize(14);
            textView.setTextColor(Color.BLACK);
            // Lets the user tap links in the HTML text.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            sc.addView(textView);
            vsrc.addView(sc);


            LinearLayout lin = new LinearLayout(context);
            lin.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsLinear = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lin.setLayoutParams(paramsLinear);


            // Both buttons share this one params object, so they get the same size and margins;
            // equal weights split the row evenly between them.
            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Button btnYes = new Button(context);
            btnYes.setText("同意");
            btnYes.setTextColor(Color.WHITE);
            btnYes.setTextSize(12);
            GradientDrawable dra2 = createRectangleDrawable(Color.parseColor("#0e97db"),
                        Color.parseColor("#00BFFF"), 1, 80);
            btnYes.setBackground(dra2);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the dialog and BUTTON_POSITIVE but does not dismiss it; the listener
                    // has to close it if it should go away.
                    confirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            btnParam.width = 400;
            btnParam.height = 120;
            btnParam.weight = 1;
            btnParam.setMargins(10, 20, 10, 20);
            btnYes.setLayoutParams(btnParam);
            lin.addView(btnYes);

            Button btnNo = new Button(context);
            btnNo.setText("不同意");
            btnNo.setTextColor(Color.BLACK);
            btnNo.setTextSize(12);
            GradientDrawable dra3 = createRectangleDrawable(Color.parseColor("#dfe0e5"),
                        Color.parseColor("#B0C4DE"), 1, 80);
            btnNo.setBackground(dra3);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes BUTTON_NEGATIVE; like agree, this does not dismiss the dialog.
                    cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            btnParam.width = 400;
            btnParam.height = 120;
            btnParam.weight = 1;
            btnParam.setMargins(10, 20, 10, 20);
            btnNo.setLayoutParams(btnParam);
            lin.addView(btnNo);

            vsrc.addView(lin);
            dialog.setContentView(vsrc);
            // With neither back nor outside touches able to cancel it, the user can leave only
            // through the two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // Shown before the sizing below, which then changes the attributes of a window that is
            // already visible.
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            int screenOrientation = context.getResources().getConfiguration().orientation;
            // Portrait 1080x1920 gives 1080*2/3 = 720 wide and 1920/2 = 960 high; landscape
            // 1920x1080 gives 960 wide and 1080-100 = 980 high.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.width = screenWidth * 2 / 3;
                lp.height = screenHeight / 2;
            } else {
                lp.width = screenWidth / 2;
                lp.height = screenHeight - 100;
            }
            dialogWindow.setAttributes(lp);
            // A transparent window background lets the rounded corners of the content drawable
            // show.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;
        }
        /**
         * Returns a rounded rectangle with the given fill and border; if any setter throws, a bare
         * GradientDrawable with no colour or border is returned.
         */
        public static GradientDrawable createRectangleDrawable(int color, int strokeColor
                , int strokeWidth, float radius) {
            GradientDrawable drawable;
            try {
                drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(color);
                drawable.setStroke(strokeWidth, strokeColor);
                drawable.setCornerRadius(radius);
            }catch (Exception e){
                drawable = new GradientDrawable();
            }
            return drawable;
        }

    }
}
