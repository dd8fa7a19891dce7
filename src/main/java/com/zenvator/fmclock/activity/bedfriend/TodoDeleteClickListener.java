package com.zenvator.fmclock.activity.bedfriend;

import android.view.View;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.umeng.analytics.MobclickAgent;

class TodoDeleteClickListener implements View.OnClickListener {
	 final BedFriendAssistantTodoHistoryActivity.TodoHistoryAdapter adapter;
	private final int position;
	private final AssistantTodo todo;

	 TodoDeleteClickListener(
	BedFriendAssistantTodoHistoryActivity.TodoHistoryAdapter todohistoryadapter, int position, AssistantTodo todo) {
		this.adapter = todohistoryadapter;
		this.position = position;
		this.todo = todo;
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(adapter.activity, ActionNames.cancelReminder);
		AlarmDao.cancelAlarm(adapter.activity,
				((AssistantTodo) adapter.activity.todos.get(position)).toAlarmItem());
		boolean rs = adapter.activity.todoDao
				.deleteById(adapter.activity,
						((AssistantTodo) adapter.activity.todos.get(position)).todoId);
		if (rs) {
			if (todo.todoId == adapter.activity.playingItemId) {
				// Resetting playingItemId to -1 matches the state AudioCompletionListener leaves
				// when playback ends on its own.
				adapter.activity.player.stop();
				adapter.activity.playing = false;
				adapter.activity.playingItemId = -1;
			}
			adapter.activity.todos.remove(position);
			adapter.activity.adapter.notifyDataSetChanged();
		}
	}
}
