/*
 * A dialog for choosing one of four ideal-type options, whose buttons sit in two radio groups
 * tagged "1"/"2" and "3"/"4". Labels are filled in from string resources according to the
 * profile's gender. Each time the dialog starts, it resets all four buttons, reads the saved tag
 * from ideal.txt and highlights the matching button. Tapping an option clears the other three by
 * hand, saves the chosen tag, reports it to the listener and dismisses the dialog. The exit button
 * reports a cancel.
 */
package co.kr.welbevik.hey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeyIdealDialog extends Dialog implements View.OnClickListener {

	private HeyApplication myApplication = null;
	private Context context = null;
	private Button btnExit = null;
	
	private RadioGroup radioGroupIdeal1 = null;
	private RadioGroup radioGroupIdeal2 = null;
	private RadioButton radioAttr = null;
	private RadioButton radioSexy = null;
	private RadioButton radioCute = null;
	private RadioButton radioPure = null;
	
	/**
	 * May stay null; every call through it is guarded, so the dialog works with no listener set.
	 */
	private IIdeal idealListener = null;
	/**
	 * Holds the tag read in onStart, or "" when no file exists or the read fails.
	 */
	private String selectedIdeal = "";
	
	public HeyIdealDialog(Context context) 
	{
		super(context);
		this.context = context;
		
		myApplication = HeyApplication.getInstance();
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
        t.setScreenName("이상형 선택화면");
        t.send(new HitBuilders.AppViewBuilder().build());

		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own drawables define the dialog's
		// visible shape.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.hey_ideal_choice_dialog);

		// radio
		radioAttr = (RadioButton) findViewById(R.id.radioAttr);
		radioAttr.setOnClickListener(this);
		radioSexy = (RadioButton) findViewById(R.id.radioSexy);
		radioSexy.setOnClickListener(this);
		radioCute = (RadioButton) findViewById(R.id.radioCute);
		radioCute.setOnClickListener(this);
		radioPure = (RadioButton) findViewById(R.id.radioPure);
		radioPure.setOnClickListener(this);


		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		
		radioGroupIdeal1 = (RadioGroup) findViewById(R.id.radioGroupIdeal1);
		// Both groups start unchecked; onStart applies the saved selection afterwards.
		radioGroupIdeal1.clearCheck();
		
		radioGroupIdeal2 = (RadioGroup) findViewById(R.id.radioGroupIdeal2);
		radioGroupIdeal2.clearCheck();
		
		// Runs last because it needs myApplication and both radio groups to be set.
		changeText();
	}

	public void setOnIdealListener(IIdeal callback){
		idealListener = callback;
	}
	
	/**
	 * Every child of both groups must be a RadioButton with a tag. Tags "1" to "4" pick the
	 * ideal_radioN string. Gender "M" picks the _m variant, and any other value picks _f. Line
	 * breaks in the resource become spaces, so "A\nB" is shown as "A B".
	 */
	public void changeText()
	{
		for(int i=0; i<radioGroupIdeal1.getChildCount();i++)
		{
			RadioButton radioButton = (RadioButton) radioGroupIdeal1.getChildAt(i);
			if(radioButton.getTag().equals("1"))
			{
				if(myApplication.getMyProfile().getUserGender().equals("M"))
				{
					String result = context.getResources().getString(R.string.ideal_radio1_m).replace("\n", " ");
					radioButton.setText(result);
				}
				else
				{
					String result = context.getResources().getString(R.string.ideal_radio1_f).replace("\n", " ");
					radioButton.setText(result);
				}
			}
			else if(radioButton.getTag().equals("2"))
			{
				if(myApplication.getMyProfile().getUserGender().equals("M"))
				{
					String result = context.getResources().getString(R.string.ideal_radio2_m).replace("\n", " ");
					radioButton.setText(result);
				}
				else
				{
					String result = context.getResources().getString(R.string.ideal_radio2_f).replace("\n", " ");
					radioButton.setText(result);
				}
			}
		}
		for(int i=0; i<radioGroupIdeal2.getChildCount();i++)
		{
			RadioButton radioButton = (RadioButton) radioGroupIdeal2.getChildAt(i);
			if(radioButton.getTag().equals("3"))
			{
				if(myApplication.getMyProfile().getUserGender().equals("M"))
				{
					String result = context.getResources().getString(R.string.ideal_radio3_m).replace("\n", " ");
					radioButton.setText(result);
				}
				else
				{
					String result = context.getResources().getString(R.string.ideal_radio3_f).replace("\n", " ");
					radioButton.setText(result);
				}
			}
			else if(radioButton.getTag().equals("4"))
			{
				if(myApplication.getMyProfile().getUserGender().equals("M"))
				{
					String result = context.getResources().getString(R.string.ideal_radio4_m).replace("\n", " ");
					radioButton.setText(result);
				}
				else
				{
					String result = context.getResources().getString(R.string.ideal_radio4_f).replace("\n", " ");
					radioButton.setText(result);
				}
			}
		}
	}
	
	/**
	 * Looks in each group for the button whose tag equals ideal and marks it checked, selected,
	 * white-text and highlighted, stopping at the first match in each group. For "" or an unknown
	 * tag, nothing changes, so initIdeal's defaults stay.
	 */
	public void setCheckFromFile(String ideal)
	{
		for(int i=0; i<radioGroupIdeal1.getChildCount();i++)
		{
			RadioButton radioButton = (RadioButton) radioGroupIdeal1.getChildAt(i);
			if(radioButton.getTag().equals(ideal))
			{
				radioButton.setChecked(true);
				radioButton.setSelected(true);
				radioButton.setTextColor(Color.WHITE);
				radioButton.setBackgroundResource(R.drawable.custom_btn_area_select);
				break;
			}
		}
		for(int i=0; i<radioGroupIdeal2.getChildCount();i++)
		{
			RadioButton radioButton = (RadioButton) radioGroupIdeal2.getChildAt(i);
			if(radioButton.getTag().equals(ideal))
			{
				radioButton.setChecked(true);
				radioButton.setSelected(true);
				radioButton.setTextColor(Color.WHITE);
				radioButton.setBackgroundResource(R.drawable.custom_btn_area_select);
				break;
			}
		}
	}
	
	/**
	 * The path is the internal-dir string followed directly by "ideal.txt". FileOutputStream
	 * truncates the file, so it only ever holds the latest tag, written in the platform default
	 * charset. Failures are logged and otherwise ignored.
	 */
	protected void saveIdeal(String Ideal){
		// 파일을 쓰기 위한 경로와 인스턴스
		String idealFilePath = myApplication.getHeyInternalDir(context) + "ideal.txt";
		
		File idealFile = new File(idealFilePath);
		if (idealFile.exists() == false) {
			try {
				idealFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(idealFile);
			fos.write(Ideal.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sizes a buffer to the file length, fills it with one read call and decodes the whole buffer.
	 * Returns "" when the file is absent or reading throws.
	 */
	protected String loadIdeal()
	{
		String ideal = "";
		String idealFilePath = myApplication.getHeyInternalDir(context) + "ideal.txt";
		File idealFile = new File(idealFilePath);
		if (idealFile.exists() == true) {
			try {
				byte[] buffer = new byte[(int) idealFile.length()];
				FileInputStream fin = new FileInputStream(idealFile);
				fin.read(buffer);
				fin.close();
				ideal = new String(buffer, 0, buffer.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ideal;
	}

	
	/**
	 * Each option case sets the selected flag before calling clickIdeal, because clickIdeal
	 * decides by isSelected, not by the checked state.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btnExit:
			if(idealListener != null)
				idealListener.onCancelIdeal();
			dismiss();
			break;
		case R.id.radioAttr:
			// Tapping radioAttr clears the other three options and marks radioAttr selected and
			// checked.
			radioSexy.setSelected(false);
			radioSexy.setChecked(false);
			radioCute.setSelected(false);
			radioCute.setChecked(false);
			radioPure.setSelected(false);
			radioPure.setChecked(false);
			radioAttr.setSelected(true);
			radioAttr.setChecked(true);
			clickIdeal();
			break;
		case R.id.radioSexy:
			// Tapping radioSexy clears the other three options and marks radioSexy selected and
			// checked.
			radioAttr.setSelected(false);
			radioAttr.setChecked(false);
			radioCute.setSelected(false);
			radioCute.setChecked(false);
			radioPure.setSelected(false);
			radioPure.setChecked(false);
			radioSexy.setSelected(true);
			radioSexy.setChecked(true);
			clickIdeal();
			break;
		case R.id.radioCute:
			// Tapping radioCute clears the other three options and marks radioCute selected and
			// checked.
			radioAttr.setSelected(false);
			radioAttr.setChecked(false);
			radioSexy.setSelected(false);
			radioSexy.setChecked(false);
			radioPure.setSelected(false);
			radioPure.setChecked(false);
			radioCute.setSelected(true);
			radioCute.setChecked(true);
			clickIdeal();
			break;
		case R.id.radioPure:
			// Tapping radioPure clears the other three options and marks radioPure selected and
			// checked.
			radioAttr.setSelected(false);
			radioAttr.setChecked(false);
			radioSexy.setSelected(false);
			radioSexy.setChecked(false);
			radioCute.setSelected(false);
			radioCute.setChecked(false);
			radioPure.setSelected(true);
			radioPure.setChecked(true);
			clickIdeal();
			break;
		}
	}
	/**
	 * Takes the first selected button in the order Attr, Sexy, Cute, Pure, saves its tag and sends
	 * it to onSelectedIdeal. If none is selected it sends onCancelIdeal. Either way the dialog
	 * dismisses. Example: after tapping radioCute, only that button is selected, so its tag is
	 * written to ideal.txt and passed to the listener.
	 */
	protected void clickIdeal()
	{
		RadioButton radioButton = null;
		if(radioAttr.isSelected()) radioButton = radioAttr;
		else if(radioSexy.isSelected()) radioButton = radioSexy;
		else if(radioCute.isSelected()) radioButton = radioCute;
		else if(radioPure.isSelected()) radioButton = radioPure;
		
		if(radioButton != null)
		{
			String ideal = radioButton.getTag().toString();
			saveIdeal(ideal);
			
			if(idealListener != null)
				idealListener.onSelectedIdeal(ideal);
		}
		else
		{
			if(idealListener != null)
				idealListener.onCancelIdeal();
		}
		
		dismiss();
	}
	
	
	/**
	 * Puts all four buttons back to unselected, unchecked, black text and the default background.
	 * This is needed because setCheckFromFile changes colours that would otherwise remain the next
	 * time the same dialog is shown.
	 */
	public void initIdeal()
	{
		radioAttr.setTextColor(Color.BLACK);
		radioAttr.setSelected(false);
		radioAttr.setChecked(false);
		radioAttr.setBackgroundResource(R.drawable.custom_btn_area);
		
		radioSexy.setTextColor(Color.BLACK);
		radioSexy.setSelected(false);
		radioSexy.setChecked(false);
		radioSexy.setBackgroundResource(R.drawable.custom_btn_area);
		
		radioCute.setTextColor(Color.BLACK);
		radioCute.setSelected(false);
		radioCute.setChecked(false);
		radioCute.setBackgroundResource(R.drawable.custom_btn_area);
		
		radioPure.setTextColor(Color.BLACK);
		radioPure.setSelected(false);
		radioPure.setChecked(false);
		radioPure.setBackgroundResource(R.drawable.custom_btn_area);
		
	}
	
	
	/**
	 * Order matters here: reset, then load, then highlight. Resetting after highlighting would
	 * erase the saved selection.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		initIdeal();
		selectedIdeal = loadIdeal();
		setCheckFromFile(selectedIdeal);
		
	}
}
