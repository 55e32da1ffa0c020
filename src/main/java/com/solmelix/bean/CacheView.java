/*
 * View holder with public fields covering many widget types. An adapter fills only the fields its
 * row layout has via findViewById, stores the holder as the row view's tag, and reads it back
 * through getTag. Fields a given row does not use stay null. Several fields are near-duplicates in
 * name (radiobutton/radioButton, pbar1/Pbar1, but1/button1), so callers must use the exact field
 * they assigned.
 */
package com.solmelix.bean;

import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelix.view.CustomGridView;

public class CacheView {
	   public ProgressBar pbar1;
	   public RadioButton radiobutton;
	   public RadioButton radioButton;
	     
	   public CheckedTextView mCheckedTextView;
	   public LinearLayout L1;
	   public LinearLayout L2;
	   
	   public ImageView imageOne;
	   /**
	    * NpcAppAdapter sets this to the R.id.imageView logo and attaches its click listener here.
	    */
	   public ImageView Image1;
	   public ImageView Image2;
	   public ImageView Image1_1;
	   public ImageView Image2_2;
	   public ImageButton imagebutton;
	   public ImageButton imagebutton_1;
	   public TextView   TOne;
	   public TextView TTwo;
	   public TextView TThree;
	   
	   public TextView textview1;
	   public TextView textview2;
	   public TextView textview3;
	   public TextView textview4;
	   public TextView T1;
	   public TextView T2;
	   public TextView T3;
	   public TextView T4;
	   public TextView T5;
	   
	   
	   public RelativeLayout R1;
	   public RelativeLayout R2;
	   
	   public RelativeLayout Mrelayout;
	   public ImageView M_Image1;
	   public TextView M_time1;
	   public RelativeLayout Urelayout;
	   public ImageView U_Image1;
	   public TextView U_time1;
	   
	   public RelativeLayout relative_1;
	   public RelativeLayout relative_2;
	   public ImageView imageview1;
	   public ImageView imageview2;
	   
	   public ProgressBar Pbar1;
	   public View viewUp;
	   public View viewDown;
	   public LinearLayout linear1;
	   
	   public RatingBar ratingbar_1;
	   
	   public CheckBox cheackbox;
	   
	   public Button but1;
	   public Button but2;
	   
	   public CheckBox checkbox1;
	   public CustomGridView cusgridview1;
	   
	   public WebView webview1;
	   public ProgressBar pbar2;
	   
	   public Button button1;
	   public Button button2;
	   
	   public CardView cardview;
}
