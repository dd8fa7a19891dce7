/*
 * Menu screen with five buttons, each of which opens one bed-friend screen using the same
 * left-in/right-out transition. This activity is not finished, so it stays on the back stack below
 * the opened screen.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvator.fmclock.R;

public class BedFriendMsgCenterActivity extends Activity implements View.OnClickListener{

	/**
	 * The buttons are kept as fields only so that this activity can be attached as their click
	 * listener.
	 */
	private Button assistantTodoButton,buddyListButton,voiceMessageButton,inviteFriendButton,recordFriendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_msg_center);
		
		assistantTodoButton =(Button) findViewById(R.id.test_assistanttodo_in_2min);
		assistantTodoButton.setOnClickListener(this);
		buddyListButton = (Button) findViewById(R.id.test_buddy_list);
		buddyListButton.setOnClickListener(this);
		voiceMessageButton = (Button) findViewById(R.id.test_voice_message_list);
		voiceMessageButton.setOnClickListener(this);
		inviteFriendButton =(Button) findViewById(R.id.test_invite_friend);
		inviteFriendButton.setOnClickListener(this);
		recordFriendButton =(Button) findViewById(R.id.test_select_friend_4_record);
		recordFriendButton.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		// Each case starts its screen and then overrides the transition; ids not listed reach
		// default and do nothing.
		switch (v.getId()) {
		case R.id.test_assistanttodo_in_2min:
			startActivity(new Intent(this,BedFriendAssistantInteractionActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

			break;
		case R.id.test_buddy_list:
			startActivity(new Intent(this,BedFriendBuddyListActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

			break;
		case R.id.test_voice_message_list:
			startActivity(new Intent(this,BedFriendVoiceMessageListActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

			break;
		case R.id.test_invite_friend:
			startActivity(new Intent(this, BedFriendInviteFriendActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

			break;
		case R.id.test_select_friend_4_record:
			startActivity(new Intent(this, BedFriendSelectUser4RecordActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

			break;
		default:
			break;
		}
	}
}
