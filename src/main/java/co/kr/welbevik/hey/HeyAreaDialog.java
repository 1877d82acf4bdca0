/*
 * Lets the user pick one area from radio buttons held in four RadioGroups, reports the pick to an
 * IArea listener and stores the button's text in area.txt under the app's internal directory. Each
 * time the dialog starts, the stored text is read back and the matching button is checked with the
 * group listeners detached, so showing it again does not count as a new pick. A user pick flows
 * from a group's check change into areaCheckedListener, which clears the other three groups and
 * calls clickArea; clickArea notifies, saves and dismisses. onClick handles taps on an
 * already-checked button, and the exit button, which reports a cancel instead.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 지역을 설정할 수 있는 다이얼로그 클래스
 * 
 */
public class HeyAreaDialog extends Dialog implements View.OnClickListener {
	
	private HeyApplication myApplication = null; // Application 클래스 전역 인스턴스
	private Context context = null;								// 컨텍스트
	
	/**
	 * Android keeps only one check per RadioGroup, so with four groups areaCheckedListener must
	 * clear the other three to keep at most one area checked across all of them.
	 */
	private RadioGroup areaGroup1 = null;					// 상단의 지역을 선택하는 레이아웃
	private RadioGroup areaGroup2 = null;					// 상단의 지역을 선택하는 레이아웃
	private RadioGroup areaGroup3 = null;					// 상단의 지역을 선택하는 레이아웃
	private RadioGroup areaGroup4 = null;					// 상단의 지역을 선택하는 레이아웃
	
	private RadioButton radioSeoul = null;						// 서울 버튼
	private RadioButton radioIncheon = null;					// 인천 버튼
	private RadioButton radioDaejun = null;						// 대전 버튼
	private RadioButton radioDaegu = null;						// 대구 버튼
	private RadioButton radioUlsan = null;						// 울산 버튼
	private RadioButton radioKwangju = null;					// 광주 버튼
	private RadioButton radioPusan = null;						// 부산 버튼
	private RadioButton radioKunggi = null;						// 경기 버튼
	private RadioButton radioKangwon = null;					// 강원 버튼
	private RadioButton radioChungbuk = null;					// 충북 버튼
	private RadioButton radioChungnam = null;					// 충남 버튼
	private RadioButton radioJunbuk = null;						// 전북 버튼
	private RadioButton radioJunnam = null;						// 전남 버튼
	private RadioButton radioGungbuk = null;					// 경북 버튼
	private RadioButton radioGunnam = null;						// 경남 버튼
	private RadioButton radioJeju = null;						// 제주 버튼
	
	private Button btnExit = null;								// 닫기 버튼
	
	/**
	 * May stay null: every call through it is checked first, and clickArea still saves and
	 * dismisses without it.
	 */
	private IArea areaListener = null;							// 지역 설정 리스너
	/**
	 * Written only in onStart from loadArea. A new pick goes to the file but does not update this
	 * field.
	 */
	private String selectedArea = "";			// 선택된 지역 변수

	/**
	 * 생성자
	 * 
	 * @param context 컨텍스트
	 */
	public HeyAreaDialog(Context context) {
		super(context);
		
		this.context = context;
		myApplication = HeyApplication.getInstance();
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content is added. findViewById below finds views only after
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Background를 투명 처리
		setContentView(R.layout.hey_area_dialog); // 레이아웃 지정

		// Each group shares one check listener, and each button also gets this dialog as its click
		// listener. A tap that changes the check reaches the group listener first, through the
		// button's toggle, and onClick afterwards.
		areaGroup1 = (RadioGroup) findViewById(R.id.areaGroup1);
		areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
		
		areaGroup2 = (RadioGroup) findViewById(R.id.areaGroup2);
		areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
		
		areaGroup3 = (RadioGroup) findViewById(R.id.areaGroup3);
		areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
		
		areaGroup4 = (RadioGroup) findViewById(R.id.areaGroup4);
		areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
		
		radioSeoul = (RadioButton) findViewById(R.id.radioSeoul);
		radioSeoul.setOnClickListener(this);

		radioIncheon = (RadioButton) findViewById(R.id.radioIncheon);
		radioIncheon.setOnClickListener(this);
		
		radioDaejun = (RadioButton) findViewById(R.id.radioDaejun);
		radioDaejun.setOnClickListener(this);
		
		radioDaegu = (RadioButton) findViewById(R.id.radioDaegu);
		radioDaegu.setOnClickListener(this);
		
		radioUlsan = (RadioButton) findViewById(R.id.radioUlsan);
		radioUlsan.setOnClickListener(this);
		
		radioKwangju = (RadioButton) findViewById(R.id.radioKwangju);
		radioKwangju.setOnClickListener(this);
		
		radioPusan = (RadioButton) findViewById(R.id.radioPusan);
		radioPusan.setOnClickListener(this);
		
		radioKunggi = (RadioButton) findViewById(R.id.radioKunggi);
		radioKunggi.setOnClickListener(this);
		
		radioKangwon = (RadioButton) findViewById(R.id.radioKangwon);
		radioKangwon.setOnClickListener(this);
		
		radioChungbuk = (RadioButton) findViewById(R.id.radioChungbuk);
		radioChungbuk.setOnClickListener(this);
		
		radioChungnam = (RadioButton) findViewById(R.id.radioChungnam);
		radioChungnam.setOnClickListener(this);
		
		radioJunbuk = (RadioButton) findViewById(R.id.radioJunbuk);
		radioJunbuk.setOnClickListener(this);
		
		radioJunnam = (RadioButton) findViewById(R.id.radioJunnam);
		radioJunnam.setOnClickListener(this);
		
		radioGungbuk = (RadioButton) findViewById(R.id.radioGungbuk);
		radioGungbuk.setOnClickListener(this);
		
		radioGunnam = (RadioButton) findViewById(R.id.radioGunnam);
		radioGunnam.setOnClickListener(this);
		
		radioJeju = (RadioButton) findViewById(R.id.radioJeju);
		radioJeju.setOnClickListener(this);
		
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
	}
	
	/**
	 * 지역을 설정하는 리스너 설정하는 메서드
	 * 
	 * @param listener 지역을 설정하는 리스너
	 */
	public void setOnAreaListener(IArea listener) {
		// Holds a single listener, so a second call replaces the first.
		this.areaListener = listener;
	}
	
	/**
	 * 현재 설정되어 있는 지역을 초기화시키는 메서드
	 */
	public void initArea() {
		// Resets only the selected flag and the black text and does not uncheck anything. Every
		// child of each group must be a RadioButton, or the cast throws ClassCastException.
		for (int i = 0; i < areaGroup1.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup1.getChildAt(i);
			tempRadioButton.setSelected(false); 
			tempRadioButton.setTextColor(Color.BLACK);
		}
		for (int i = 0; i < areaGroup2.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup2.getChildAt(i);
			tempRadioButton.setSelected(false); 
			tempRadioButton.setTextColor(Color.BLACK);
		}
		for (int i = 0; i < areaGroup3.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup3.getChildAt(i);
			tempRadioButton.setSelected(false); 
			tempRadioButton.setTextColor(Color.BLACK);
		}
		for (int i = 0; i < areaGroup4.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup4.getChildAt(i);
			tempRadioButton.setSelected(false); 
			tempRadioButton.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Checks the button whose text equals areaName exactly, at most one per group, and gives it
	 * white text. When no text matches, nothing is checked. The group listeners are removed while
	 * checking, so showing the saved area does not choose it for the user (notify and save).
	 */
	public void setCheckFromFile(String areaName) {
		areaGroup1.setOnCheckedChangeListener(null);
		areaGroup2.setOnCheckedChangeListener(null);
		areaGroup3.setOnCheckedChangeListener(null);
		areaGroup4.setOnCheckedChangeListener(null);
		for (int i = 0; i < areaGroup1.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup1.getChildAt(i);
			if (tempRadioButton.getText().equals(areaName)) {
				tempRadioButton.setChecked(true);
				tempRadioButton.setSelected(true); 
				tempRadioButton.setTextColor(Color.WHITE);
				break;
			}
		}
		for (int i = 0; i < areaGroup2.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup2.getChildAt(i);
			if (tempRadioButton.getText().equals(areaName)) {
				tempRadioButton.setChecked(true);
				tempRadioButton.setSelected(true); 
				tempRadioButton.setTextColor(Color.WHITE);
				break;
			}
		}
		for (int i = 0; i < areaGroup3.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup3.getChildAt(i);
			if (tempRadioButton.getText().equals(areaName)) {
				tempRadioButton.setChecked(true);
				tempRadioButton.setSelected(true); 
				tempRadioButton.setTextColor(Color.WHITE);
				break;
			}
		}
		for (int i = 0; i < areaGroup4.getChildCount(); i++) {
			RadioButton tempRadioButton = (RadioButton) areaGroup4.getChildAt(i);
			if (tempRadioButton.getText().equals(areaName)) {
				tempRadioButton.setChecked(true);
				tempRadioButton.setSelected(true); 
				tempRadioButton.setTextColor(Color.WHITE);
				break;
			}
		}
		// Reattached at the end so later user taps again flow through areaCheckedListener.
		areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
		areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
		areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
		areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
	}
	
	// 네 그룹을 하나의 선택처럼 동작하게 하려고, 처리 중에는 리스너를 떼어 두고 다른 그룹의 체크를 해제한다.
	private RadioGroup.OnCheckedChangeListener areaCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Detached first because clearCheck on the other groups and setChecked below would
			// otherwise call this listener again, once for each change.
			areaGroup1.setOnCheckedChangeListener(null);
			areaGroup2.setOnCheckedChangeListener(null);
			areaGroup3.setOnCheckedChangeListener(null);
			areaGroup4.setOnCheckedChangeListener(null);
			
			// The groups are told apart by view id, so the four groups need distinct ids.
			if (areaGroup1.getId() == group.getId()) {
				areaGroup2.clearCheck();
				areaGroup3.clearCheck();
				areaGroup4.clearCheck();
				for (int i = 0; i < areaGroup1.getChildCount(); i++) {
					RadioButton tempRadioButton = (RadioButton) areaGroup1.getChildAt(i);
					// When checkedId is -1 no child matches, so clickArea is not called, but the
					// other groups above have still been cleared.
					if (tempRadioButton.getId() == checkedId) {
						tempRadioButton.setChecked(true);
						tempRadioButton.setSelected(true); 
						tempRadioButton.setTextColor(Color.WHITE);
						// clickArea runs while the listeners are still detached and dismisses the
						// dialog; the reattach at the end still runs after it returns.
						clickArea();
						break;
					}
				}
			} else if (areaGroup2.getId() == group.getId()) {
				areaGroup1.clearCheck();
				areaGroup3.clearCheck();
				areaGroup4.clearCheck();
				for (int i = 0; i < areaGroup2.getChildCount(); i++) {
					RadioButton tempRadioButton = (RadioButton) areaGroup2.getChildAt(i);
					if (tempRadioButton.getId() == checkedId) {
						tempRadioButton.setChecked(true);
						tempRadioButton.setSelected(true); 
						tempRadioButton.setTextColor(Color.WHITE);
						clickArea();
						break;
					}
				}
			} else if (areaGroup3.getId() == group.getId()) {
				areaGroup1.clearCheck();
				areaGroup2.clearCheck();
				areaGroup4.clearCheck();
				for (int i = 0; i < areaGroup3.getChildCount(); i++) {
					RadioButton tempRadioButton = (RadioButton) areaGroup3.getChildAt(i);
					if (tempRadioButton.getId() == checkedId) {
						tempRadioButton.setChecked(true);
						tempRadioButton.setSelected(true); 
						tempRadioButton.setTextColor(Color.WHITE);
						clickArea();
						break;
					}
				}
			} else if (areaGroup4.getId() == group.getId()) {
				areaGroup1.clearCheck();
				areaGroup2.clearCheck();
				areaGroup3.clearCheck();
				for (int i = 0; i < areaGroup4.getChildCount(); i++) {
					RadioButton tempRadioButton = (RadioButton) areaGroup4.getChildAt(i);
					if (tempRadioButton.getId() == checkedId) {
						tempRadioButton.setChecked(true);
						tempRadioButton.setSelected(true); 
						tempRadioButton.setTextColor(Color.WHITE);
						clickArea();
						break;
					}
				}
			}
			// Runs even when no child matched, so the groups are never left without their
			// listener.
			areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
			areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
			areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
			areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
		}
	};
	

	@Override
	public void onClick(View v) {
		// 이미 체크된 지역을 다시 눌러도 선택 이벤트가 발생하도록, 리스너 없이 해제한 뒤 다시 체크한다.
		// A tap on a button not yet checked has already chosen it through areaCheckedListener,
		// which closed the dialog, so it is not chosen a second time here.
		if (!isShowing()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnExit:
			if (areaListener != null) {
				// Exit reports a cancel and closes without calling saveArea, so area.txt keeps the
				// previous pick.
				areaListener.onCancelArea();
			}
			dismiss();
			break;
		case R.id.radioSeoul:
			// The listener removed must be that of the group that owns the button. Trace for an
			// already-checked Seoul: the silent uncheck changes nothing visible, the recheck fires
			// areaCheckedListener for areaGroup1, and clickArea reports Seoul's text, saves it and
			// dismisses.
			areaGroup1.setOnCheckedChangeListener(null);
			radioSeoul.setSelected(false); 
			radioSeoul.setChecked(false);
			areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
			radioSeoul.setSelected(true); 
			radioSeoul.setChecked(true);
			break;
		case R.id.radioIncheon:
			areaGroup1.setOnCheckedChangeListener(null);
			radioIncheon.setSelected(false); 
			radioIncheon.setChecked(false);
			areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
			radioIncheon.setSelected(true); 
			radioIncheon.setChecked(true);
			break;
		case R.id.radioDaejun:
			areaGroup1.setOnCheckedChangeListener(null);
			radioDaejun.setSelected(false); 
			radioDaejun.setChecked(false);
			areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
			radioDaejun.setSelected(true); 
			radioDaejun.setChecked(true);
			break;
		case R.id.radioDaegu:
			areaGroup1.setOnCheckedChangeListener(null);
			radioDaegu.setSelected(false); 
			radioDaegu.setChecked(false);
			areaGroup1.setOnCheckedChangeListener(areaCheckedListener);
			radioDaegu.setSelected(true); 
			radioDaegu.setChecked(true);
			break;
		case R.id.radioUlsan:
			// Ulsan through Kunggi are handled as members of areaGroup2.
			areaGroup2.setOnCheckedChangeListener(null);
			radioUlsan.setSelected(false); 
			radioUlsan.setChecked(false);
			areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
			radioUlsan.setSelected(true); 
			radioUlsan.setChecked(true);
			break;
		case R.id.radioKwangju:
			areaGroup2.setOnCheckedChangeListener(null);
			radioKwangju.setSelected(false); 
			radioKwangju.setChecked(false);
			areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
			radioKwangju.setSelected(true); 
			radioKwangju.setChecked(true);
			break;
		case R.id.radioPusan:
			areaGroup2.setOnCheckedChangeListener(null);
			radioPusan.setSelected(false); 
			radioPusan.setChecked(false);
			areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
			radioPusan.setSelected(true); 
			radioPusan.setChecked(true);
			break;
		case R.id.radioKunggi:
			areaGroup2.setOnCheckedChangeListener(null);
			radioKunggi.setSelected(false); 
			radioKunggi.setChecked(false);
			areaGroup2.setOnCheckedChangeListener(areaCheckedListener);
			radioKunggi.setSelected(true); 
			radioKunggi.setChecked(true);
			break;
		case R.id.radioKangwon:
			// Kangwon through Junbuk are handled as members of areaGroup3.
			areaGroup3.setOnCheckedChangeListener(null);
			radioKangwon.setSelected(false); 
			radioKangwon.setChecked(false);
			areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
			radioKangwon.setSelected(true); 
			radioKangwon.setChecked(true);
			break;
		case R.id.radioChungbuk:
			areaGroup3.setOnCheckedChangeListener(null);
			radioChungbuk.setSelected(false); 
			radioChungbuk.setChecked(false);
			areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
			radioChungbuk.setSelected(true); 
			radioChungbuk.setChecked(true);
			break;
		case R.id.radioChungnam:
			areaGroup3.setOnCheckedChangeListener(null);
			radioChungnam.setSelected(false); 
			radioChungnam.setChecked(false);
			areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
			radioChungnam.setSelected(true); 
			radioChungnam.setChecked(true);
			break;
		case R.id.radioJunbuk:
			areaGroup3.setOnCheckedChangeListener(null);
			radioJunbuk.setSelected(false);
			radioJunbuk.setChecked(false);
			areaGroup3.setOnCheckedChangeListener(areaCheckedListener);
			radioJunbuk.setSelected(true); 
			radioJunbuk.setChecked(true);
			break;
		case R.id.radioJunnam:
			// Junnam through Jeju are handled as members of areaGroup4.
			areaGroup4.setOnCheckedChangeListener(null);
			radioJunnam.setSelected(false); 
			radioJunnam.setChecked(false);
			areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
			radioJunnam.setSelected(true);
			radioJunnam.setChecked(true);
			break;
		case R.id.radioGungbuk:
			areaGroup4.setOnCheckedChangeListener(null);
			radioGungbuk.setSelected(false); 
			radioGungbuk.setChecked(false);
			areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
			radioGungbuk.setSelected(true); 
			radioGungbuk.setChecked(true);
			break;
		case R.id.radioGunnam:
			areaGroup4.setOnCheckedChangeListener(null);
			radioGunnam.setSelected(false); 
			radioGunnam.setChecked(false);
			areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
			radioGunnam.setSelected(true); 
			radioGunnam.setChecked(true);
			break;
		case R.id.radioJeju:
			areaGroup4.setOnCheckedChangeListener(null);
			radioJeju.setSelected(false); 
			radioJeju.setChecked(false);
			areaGroup4.setOnCheckedChangeListener(areaCheckedListener);
			radioJeju.setSelected(true); 
			radioJeju.setChecked(true);
			break;
		default:
			break;
		}
		
	}
	
	
	protected void clickArea() {
		// getCheckedRadioButtonId returns -1 for a group with nothing checked.
		int currAreaGroup1 = areaGroup1.getCheckedRadioButtonId();
		int currAreaGroup2 = areaGroup2.getCheckedRadioButtonId();
		int currAreaGroup3 = areaGroup3.getCheckedRadioButtonId();
		int currAreaGroup4 = areaGroup4.getCheckedRadioButtonId();
		if (currAreaGroup1 == -1 && currAreaGroup2 == -1 && currAreaGroup3 == -1 && currAreaGroup4 == -1) {
			// With nothing checked anywhere, the dialog just closes: the listener is not called
			// and nothing is saved.
			dismiss();
		} else {
			RadioButton tempRadioButton = null;
			// The groups are tried in order 1 to 4 and the first checked one wins.
			// areaCheckedListener clears the others beforehand, so normally only one is set.
			if (currAreaGroup1 > -1) {
				tempRadioButton = (RadioButton) areaGroup1.findViewById(currAreaGroup1);
			} else if (currAreaGroup2 > -1) {
				tempRadioButton = (RadioButton) areaGroup2.findViewById(currAreaGroup2);
			} else if (currAreaGroup3 > -1) {
				tempRadioButton = (RadioButton) areaGroup3.findViewById(currAreaGroup3);
			} else if (currAreaGroup4 > -1) {
				tempRadioButton = (RadioButton) areaGroup4.findViewById(currAreaGroup4);
			}
			// The button's text, not its id, is reported and saved, and setCheckFromFile later
			// compares against that same text.
			String areaStr = tempRadioButton.getText().toString();
			if (areaListener != null) {
				// The listener is notified before the save, so a listener that reads area.txt
				// inside onSelectedArea still sees the old value.
				areaListener.onSelectedArea(areaStr);
			}
			saveArea(areaStr);
			dismiss();
		}
		
	}

	public void saveArea(String areaStr) {
		// The directory and file name are joined by plain concatenation, so the directory string
		// must end with a separator. loadArea builds the same path.
		String areaFilePath = myApplication.getHeyInternalDir(context) + "area.txt";
		File areaFile = new File(areaFilePath);
		if (areaFile.exists() == false) {
			try {
				areaFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		FileOutputStream fos;
		try {
			// Without append, FileOutputStream truncates the file, so it holds only the latest
			// area. getBytes uses the default charset, the same one loadArea decodes with.
			fos = new FileOutputStream(areaFile);
			fos.write(areaStr.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			// Failures are only printed. The caller gets no signal, and clickArea still dismisses.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String loadArea() {
		// Stays at this initial value when the file is missing or a read fails.
		String areaStr = "";
		String areaFilePath = myApplication.getHeyInternalDir(context) + "area.txt";
		File areaFile = new File(areaFilePath);
		if (areaFile.exists()) {
			try {
				// The buffer is sized from the file length so the whole stored text becomes one
				// string.
				byte[] bytes = new byte[(int)areaFile.length()];
				FileInputStream fin;
				fin = new FileInputStream(areaFile);
				fin.read(bytes);
				fin.close();
				areaStr = new String(bytes, 0, bytes.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return areaStr;
	}
	
	@Override
	protected void onStart() {
		// Dialog.onStart runs on every show, so the saved area is applied again each time.
		// initArea runs before setCheckFromFile so the white styling from an earlier show is
		// cleared before the saved button is set.
		super.onStart();
		// 처음 시작시 초기화와 현재 저장되어 있는 지역을 확보해서 설정한다.
		initArea();
		selectedArea = loadArea();
		setCheckFromFile(selectedArea);
	}
	
}
