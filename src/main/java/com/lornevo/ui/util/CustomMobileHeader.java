/*
 * A title bar with a left text button, a right search image button, title text and an optional
 * title image. The header type picks which side buttons show. Hidden buttons are set INVISIBLE,
 * not GONE, so they keep their space. The left button's text and background are kept in fields and
 * applied again whenever setHeaderType runs with a type that shows the left button. So background
 * changes only appear after that call.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;

public class CustomMobileHeader extends LinearLayout {

    private Button btnLeft;
	private ImageButton searchBtn;
    private ImageView title_image;
    private TextView title;
    private LayoutInflater inflater;
    private CharSequence titleText;
    private CharSequence rightText;
    private CharSequence leftText;
    private int leftResId = R.drawable.title_back_selector;
    private int rightResId = R.drawable.title_button_selector;
	/**
	 * Starts as SHOWLEFTRIGHT; inflate applies it once, while leftText is still null.
	 */
	private int type = SHOWLEFTRIGHT;
	
	public static final int ONLYSHOWLEFT = 1;  //只显示左边按钮
	public static final int ONLYSHOWRIGHT = 2; //只显示右边按钮
	public static final int SHOWLEFTRIGHT = 3; //都显示
	public static final int SHOWNONE = 4;
	
	public CustomMobileHeader(Context cx) {
		super(cx);
		inflater = LayoutInflater.from(cx);
		inflate();
	}

	public CustomMobileHeader(Context cx, AttributeSet attrs) {
		super(cx, attrs);
		inflater = LayoutInflater.from(cx);
		inflate();
	}

	private void inflate() {
	    View v = inflater.inflate(R.layout.custom_header, this, false);
		this.btnLeft = (Button) v.findViewById(R.id.btn_left);
		this.title = (TextView) v.findViewById(R.id.title);
		// The search button id comes from com.lornevo.cchat.R, a different R class from the other
		// views.
		this.searchBtn=(ImageButton)v.findViewById(com.lornevo.cchat.R.id.search_btn);
		this.title_image =  (ImageView) v.findViewById(R.id.title_image);
		this.type = SHOWLEFTRIGHT;
		setHeaderType(type);
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	
	/**
	 * An unknown type is stored but changes no visibility.
	 */
	public void setHeaderType(int aType){
		this.type = aType;
		//只显示左边按钮
		if(type == ONLYSHOWLEFT){
			// Applies the stored text and background again, overwriting anything set on the button
			// directly.
			this.btnLeft.setText(leftText);
			this.btnLeft.setBackgroundResource(leftResId);
			this.btnLeft.setVisibility(View.VISIBLE);
			this.searchBtn.setVisibility(View.INVISIBLE);
		}else if(type == ONLYSHOWRIGHT){
			this.btnLeft.setVisibility(View.INVISIBLE);
			this.searchBtn.setVisibility(View.VISIBLE);
		}else if(type == SHOWLEFTRIGHT){
			this.btnLeft.setText(leftText);
			this.btnLeft.setBackgroundResource(leftResId);
			this.btnLeft.setVisibility(View.VISIBLE);
			this.searchBtn.setVisibility(View.VISIBLE);
		}else if(type == SHOWNONE){ //不显示左边或者右边
			this.btnLeft.setVisibility(View.INVISIBLE);
			this.searchBtn.setVisibility(View.INVISIBLE);
		}
	}

    public void setLeftButtonImageBackgroundResource(int id)
    {
    	// Only stored here; it takes effect at the next setHeaderType call with ONLYSHOWLEFT or
    	// SHOWLEFTRIGHT.
    	this.leftResId=id;
    }

    public void setLeftButtonOnClickListener(android.view.View.OnClickListener listener)
    {
        btnLeft.setOnClickListener(listener);
    }

    public void setLeftButtonText(CharSequence text)
    {
    	// Also kept in a field, so setHeaderType can apply it again later.
    	this.leftText=text;
		TextViewUtils.setBoldText(btnLeft,text);
    }
    
    public void setRightButtonOnClickListener(android.view.View.OnClickListener listener)
    {
    	searchBtn.setOnClickListener(listener);
    }
    
    public void setTitleOnClickListener(android.view.View.OnClickListener listener)
    {
    	this.title.setOnClickListener(listener);
    }

    public void setTitleText(CharSequence text)
    {
    	this.titleText=text;
		title.setText(text);
    }

    public void setTitleBgVisibility(int visibility){
    	this.title_image.setVisibility(visibility);
    }

	public void setTitleImageBackgroundResource(int id){
		this.title_image.setImageResource(id);
		// Setting an image also makes the title image visible.
		this.setTitleBgVisibility(VISIBLE);
	}

    /**
     * Exposes the left button for direct changes, which a later setHeaderType call may overwrite.
     */
    public Button getBtnLeft(){
    	return this.btnLeft;
    }
}
