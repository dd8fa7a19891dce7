package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvator.fmclock.R;

/**
 * Lets the user pick one of eight age values, 11 to 18, starting from the "USER_SELECTED" intent
 * extra. Each button carries its value as a tag under R.id.content_tag, and the button whose tag
 * equals selectedAge shows a check icon on its right. Every exit through onBackPressed returns
 * RESULT_OK with the current selectedAge under "USER_SELECTED". The cancel button first restores
 * the value the screen opened with.
 */
public class BedFriendUserAgeSelectActivity extends Activity implements View.OnClickListener {

	/**
	 * The default of 10 matches none of the button tags (11 to 18), so with no extra no button
	 * shows the check icon and 10 is returned unless the user picks one.
	 */
	int selectedAge = 10;
	/**
	 * Kept so the cancel button can undo any picks made on this screen.
	 */
	private int initialAge = 10;
	/**
	 * Index 0 to 7 corresponds to ages 11 to 18 and is filled in onCreate.
	 */
	Button[] ageButtons = new Button[8];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_user_age_select);

		selectedAge = getIntent().getIntExtra("USER_SELECTED", 10);
		initialAge = selectedAge;

		Button buttonAgeSelect1 = (Button) findViewById(R.id.user_reg_age_select1);
		Button buttonAgeSelect2 = (Button) findViewById(R.id.user_reg_age_select2);
		Button buttonAgeSelect3 = (Button) findViewById(R.id.user_reg_age_select3);
		Button buttonAgeSelect4 = (Button) findViewById(R.id.user_reg_age_select4);
		Button buttonAgeSelect5 = (Button) findViewById(R.id.user_reg_age_select5);
		Button buttonAgeSelect6 = (Button) findViewById(R.id.user_reg_age_select6);
		Button buttonAgeSelect7 = (Button) findViewById(R.id.user_reg_age_select7);
		Button buttonAgeSelect8 = (Button) findViewById(R.id.user_reg_age_select8);
		// These tags must match the values assigned in onClick, because the check icon is placed
		// by comparing tags with selectedAge.
		buttonAgeSelect1.setTag(R.id.content_tag, 11);
		buttonAgeSelect2.setTag(R.id.content_tag, 12);
		buttonAgeSelect3.setTag(R.id.content_tag, 13);
		buttonAgeSelect4.setTag(R.id.content_tag, 14);
		buttonAgeSelect5.setTag(R.id.content_tag, 15);
		buttonAgeSelect6.setTag(R.id.content_tag, 16);
		buttonAgeSelect7.setTag(R.id.content_tag, 17);
		buttonAgeSelect8.setTag(R.id.content_tag, 18);
		buttonAgeSelect1.setOnClickListener(this);
		buttonAgeSelect2.setOnClickListener(this);
		buttonAgeSelect3.setOnClickListener(this);
		buttonAgeSelect4.setOnClickListener(this);
		buttonAgeSelect5.setOnClickListener(this);
		buttonAgeSelect6.setOnClickListener(this);
		buttonAgeSelect7.setOnClickListener(this);
		buttonAgeSelect8.setOnClickListener(this);
		ageButtons[0] = buttonAgeSelect1;
		ageButtons[1] = buttonAgeSelect2;
		ageButtons[2] = buttonAgeSelect3;
		ageButtons[3] = buttonAgeSelect4;
		ageButtons[4] = buttonAgeSelect5;
		ageButtons[5] = buttonAgeSelect6;
		ageButtons[6] = buttonAgeSelect7;
		ageButtons[7] = buttonAgeSelect8;

		for (int b = 0; b < ageButtons.length; b++) {
			// The tag is unboxed to int for the comparison. For example, an incoming extra of 14
			// checks the fourth button (index 3) and clears the other seven.
			if ((Integer) ageButtons[b].getTag(R.id.content_tag) == selectedAge) {
				Drawable drawableAsSelectIco = getResources().getDrawable(R.drawable.select_true_ico);
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum size. Without them the icon would have no size.
				drawableAsSelectIco.setBounds(0, 0, drawableAsSelectIco.getMinimumWidth(), drawableAsSelectIco.getMinimumHeight());
				ageButtons[b].setCompoundDrawables(null, null, drawableAsSelectIco, null);
			} else {
				ageButtons[b].setCompoundDrawables(null, null, null, null);
			}
		}

		findViewById(R.id.user_info_edit_age_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.user_info_edit_age_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel still returns RESULT_OK, but with the original value, because it goes
				// through the same onBackPressed path.
				selectedAge = initialAge;
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the hardware back
		// key and the header back button both deliver the current selection.
		Intent intent = new Intent();
		intent.putExtra("USER_SELECTED", selectedAge);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {
		// Each case repeats the value stored in that button's tag before redrawing the check
		// marks.
		switch (v.getId()) {
		case R.id.user_reg_age_select1:
			selectedAge = 11;
			refreshAgeButtons();
			break;

		case R.id.user_reg_age_select2:
			selectedAge = 12;
			refreshAgeButtons();
			break;
		case R.id.user_reg_age_select3:
			selectedAge = 13;
			refreshAgeButtons();
			break;
		case R.id.user_reg_age_select4:
			selectedAge = 14;
			refreshAgeButtons();
			break;
		case R.id.user_reg_age_select5:
			selectedAge = 15;
			refreshAgeButtons();
			break;
		case R.id.user_reg_age_select6:
			selectedAge = 16;
			refreshAgeButtons();
			break;
		case R.id.user_reg_age_select7:
			selectedAge = 17;
			refreshAgeButtons();
			break;
		case R.id.user_reg_age_select8:
			selectedAge = 18;
			refreshAgeButtons();
			break;
		}

	}

	/**
	 * Redraws every button so that exactly the one whose tag equals selectedAge carries the icon.
	 * When no tag matches, all icons are cleared.
	 */
	public void refreshAgeButtons() {
		for (int b = 0; b < ageButtons.length; b++) {
			if ((Integer) ageButtons[b].getTag(R.id.content_tag) == selectedAge) {
				Drawable drawableAsSelectIco = getResources().getDrawable(R.drawable.select_true_ico);
				drawableAsSelectIco.setBounds(0, 0, drawableAsSelectIco.getMinimumWidth(), drawableAsSelectIco.getMinimumHeight());
				ageButtons[b].setCompoundDrawables(null, null, drawableAsSelectIco, null);
			} else {
				ageButtons[b].setCompoundDrawables(null, null, null, null);
			}
		}
	}
}
