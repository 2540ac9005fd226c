/*
 * Shows a full-width popup holding a NumberPicker, a unit label and a save button, and keeps the
 * picked number as a string. Call setValues before setinitValue, because the initial value is
 * checked against the stored bounds. Read getSelectedValue from the save-button listener.
 */
package com.fenvoro.tourist.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvoro.tourist.R;

/**
 * 自定义View:滚轮弹出框
 */
public class NumberPopWindow extends PopupWindow {

    private Activity mActivity;
    private NumberPicker numberpicker;
    private Button btn_save;
    private View rootView;
    /**
     * The picked number as text; it stays null until setinitValue accepts a value or the user
     * scrolls.
     */
    private String value;
    private TextView tv_unit;
    /**
     * Bounds kept for setinitValue. Both are 0 until setValues runs, so an earlier setinitValue
     * accepts only 0.
     */
    private int minval;
    private int maxval;

    /**
     * 默认的构造函数
     */
    public NumberPopWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the sizes set below decide the popup's width and height.
        rootView = inflater.inflate(R.layout.number_picker, null, false);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        numberpicker = (NumberPicker) rootView.findViewById(R.id.numberpicker);

        tv_unit= (TextView) rootView.findViewById(R.id.tv_unit);


        numberpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // NumberPicker fires this only for user changes, not for setValue, which is why
                // setinitValue writes value itself.
                value=""+newVal;

            }
        });

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }
        /**
         * 设置单位
         */
        public void setUnit(String unit){
            tv_unit.setText(unit);
        }
        /**
         * 设置取值范围
         *
         * @param minValue 最小值
         * @param maxVaule 最大值
         * */
        public void setValues(int minValue,int maxVaule){
            minval=minValue;
            maxval=maxVaule;
            numberpicker.setMinValue(minValue);
            numberpicker.setMaxValue(maxVaule);

        }
        /**
         * 设置初始值
         * */
        public void setinitValue(int val){
            // Out-of-range values are ignored and the picker and value keep their state; with
            // range 1 to 10, a call with 12 changes nothing.
            if(val>=minval &&val<=maxval){
                numberpicker.setValue(val);
                value=""+val;
            }
        }
        /**
         * 返回结果
         * */
        public String getSelectedValue(){
            return value;
        }

        /**
         * 保存按钮的监听事件
         */
        public void setButtonOnClickListener(View.OnClickListener btnOneClick) {
        // The listener only receives the click; it must read getSelectedValue and dismiss the
        // popup itself.
        btn_save.setOnClickListener(btnOneClick);
    }



}
