/*
 * Provides a title bar with a back button, a title with an optional left icon, and an optional
 * right-hand action shown as text or as an image. Both constructors inflate the actionbar layout
 * and wire back to finish the hosting Activity, so the context must be an Activity. The attribute
 * constructor then reads MyActionBar styleable values by index to set the starting title and
 * action. The setters replace these at runtime and attach the action's click handler.
 */
package com.fenvoro.tourist.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.tourist.R;

import java.lang.ref.WeakReference;

public class MyActionBar extends RelativeLayout {

    /**
     * Weak so that the bar does not keep its Activity alive; it is used for inflation, attribute
     * reads and finishing on back.
     */
    private WeakReference<Activity> mActivity;

    private TextView tv_title;
    private TextView tv_action;
    private ImageButton btn_back;

    public MyActionBar (Context context) {
        super(context);
        mActivity = new WeakReference<>((Activity) context);
        init();
    }

    public MyActionBar (Context context, AttributeSet attrs) {
        super(context,attrs);
        mActivity = new WeakReference<>((Activity) context);

        init();

        // Values are read by position in the MyActionBar styleable: 0 title text, 1 title icon, 2
        // show-action flag, 3 action type, 4 action text, 5 action icon.
        TypedArray ta = mActivity.get().obtainStyledAttributes(attrs, R.styleable.MyActionBar);
        String titleName = ta.getString(0);
        Drawable titleImage = ta.getDrawable(1);
        boolean showAction = ta.getBoolean(2, false);

        if (null != titleName) {
            tv_title.setText(titleName);
        }
        if (null != titleImage) {
            // setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
            // minimum width and height.
            titleImage.setBounds(0,0,titleImage.getMinimumWidth(),titleImage.getMinimumHeight());
            tv_title.setCompoundDrawables(titleImage,null,null,null);
        }

        // 动作项
        if (showAction) {
            // The type defaults to 1 (text) when unset, and 0 means image. Any other value leaves
            // the action visible but unchanged.
            int type = ta.getInt(3, 1);
            if (type == 0) {    //根据ActionBar动作项类型，处理动作项
                Drawable actionImage = ta.getDrawable(5);
                if (null != actionImage) {
                    actionImage.setBounds(0,0,actionImage.getMinimumWidth(),actionImage.getMinimumHeight());
                    tv_action.setCompoundDrawables(null,null,actionImage,null);
                }
            } else if (type == 1){
                String actionText = ta.getString(4);
                if (null != actionText) {
                    tv_action.setText(actionText);
                } else {
                    // A text action with no text attribute shows blank but still takes up its slot
                    // and stays clickable.
                    tv_action.setText("");
                }
            }
        } else {
            tv_action.setVisibility(GONE);
        }

        // Recycling the TypedArray has to come after the last read from it.
        ta.recycle();
    }


    private void init () {

        View actionbar = LayoutInflater.from(mActivity.get()).inflate(R.layout.actionbar, this, true);

        tv_title = (TextView)actionbar.findViewById(R.id.tv_title);
        tv_action = (TextView)actionbar.findViewById(R.id.tv_action);
        btn_back = (ImageButton)actionbar.findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new OnClickListener () {
            @Override
            public void onClick(View v) {
                // Back closes the hosting Activity rather than popping a fragment.
                mActivity.get().finish();
            }
        });
    }

    public void setTitle(int resId, int drawalbeId) {
        tv_title.setText(getResources().getString(resId));
        // The icon is drawn at its intrinsic size.
        tv_title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawalbeId), null, null, null);
    }

    /**
     * Changes only the text; an icon set earlier stays in place.
     */
    public void setTitle(int resId) {
        tv_title.setText(getResources().getString(resId));
    }

    public enum ActionBarType {IMAGE, TEXT}

    /**
     * resId names a string resource in TEXT mode and a drawable resource in IMAGE mode. Switching
     * to TEXT does not remove a drawable set earlier.
     */
    public void setAction(ActionBarType type, int resId, OnClickListener listener) {
        if(type == ActionBarType.TEXT) {
            tv_action.setText(getResources().getString(resId));
        } else {
            // Image mode clears the text so only the right-hand drawable, at its intrinsic size,
            // remains.
            tv_action.setText("");
            tv_action.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
        }
        tv_action.setOnClickListener(listener);
    }

    /**
     * Works like the three-argument form but leaves the current click listener in place.
     */
    public void setAction(ActionBarType type, int resId) {
        if(type == ActionBarType.TEXT) {
            tv_action.setText(getResources().getString(resId));
        } else {
            tv_action.setText("");
            tv_action.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
        }
    }

    public void setActionClickListener(OnClickListener listener) {
        tv_action.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, and can reveal an action hidden
     * because the show-action attribute was false.
     */
    public void setActionVisibility(int visibility) {
        tv_action.setVisibility(visibility);
    }
}
