/*
 * Adapts a list of comment items to rows that show either a user comment or a team response, by
 * toggling which half of one shared layout is visible. Long-pressing a row's user comment area
 * goes through CommentLongClickListener to showDeleteDialog, whose delete button comes back to
 * onClick. That click removes every comment with the chosen sync id from ContentCommentDao and
 * from the list, then hides the containing view once no comments remain. The list passed in is
 * kept by reference and changed in place on delete.
 */
package com.zenvator.fmclock.common_data_process.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.content_comment.CommentItem;
import com.zenvator.fmclock.db.content_comment.ContentCommentDao;
import com.zenvator.fmclock.widget.ThemedDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * The caller's list itself, not a copy, so deletes here also change the caller's data.
	 */
	private List<CommentItem> comments = null;
	private Context context;
	/**
	 * Formats item times given in milliseconds as local date and time text for both row types.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the most recently shown dialog so onClick can dismiss it after a delete.
	 */
	private ThemedDialog deleteDialog;
	private View deleteDialogView;
	/**
	 * Hidden when the last comment is deleted.
	 */
	private View contentView;

	public CommentAdapter(Context context, List<CommentItem> comments, View contentView) {
		this.context = context;
		this.comments = comments;
		this.contentView = contentView;
	}

	@Override
	public int getCount() {
		return this.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position, not by sync id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;

		// Rows are inflated once and their child views cached in a holder stored as the tag;
		// recycled rows reuse that holder, so each branch below must reset every view it shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.content_user_comment, null);
			holder = new CommentViewHolder();
			holder.responseArea = (LinearLayout) convertView.findViewById(R.id.content_comment_responce_area);
			holder.responseContent = (TextView) convertView.findViewById(R.id.content_comment_responce);
			holder.teamName = (TextView) convertView.findViewById(R.id.content_comment_team_name);
			holder.responseDatetime = (TextView) convertView.findViewById(R.id.content_comment_res_datetime);
			holder.userCommentArea = (LinearLayout) convertView.findViewById(R.id.content_user_comment_area);
			holder.commentDetail = (TextView) convertView.findViewById(R.id.content_comment_detail);
			holder.userName = (TextView) convertView.findViewById(R.id.content_comment_user_name);
			holder.commentDatetime = (TextView) convertView.findViewById(R.id.content_comment_datetime);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		CommentItem item = comments.get(position);

		// Type 1 fills the user comment area with author and time; any other type is drawn as a
		// response with the author shown as the team name.
		if (item.getType() == 1) {
			holder.responseArea.setVisibility(View.GONE);
			holder.userCommentArea.setVisibility(View.VISIBLE);
			holder.commentDatetime.setText(dateFormat.format(new Date(item.getTime())));
			holder.commentDetail.setText(item.getContent());
			holder.userName.setText(item.getAuthor());
		} else {
			holder.responseArea.setVisibility(View.VISIBLE);
			holder.userCommentArea.setVisibility(View.GONE);
			holder.responseDatetime.setText(dateFormat.format(new Date(item.getTime())));
			holder.responseContent.setText(item.getContent());
			holder.teamName.setText(item.getAuthor());
		}
		
		// Tags are set on every bind, including responses whose user area is hidden, so a recycled
		// row's tags match the item now shown; the long-click listener reads them back.
		holder.userCommentArea.setTag(R.id.content_tag, item.getContent());
		holder.userCommentArea.setTag(R.id.position_tag, item.getSyncId());
		// A new listener is created on each bind; it holds only the adapter.
		holder.userCommentArea.setOnLongClickListener(new CommentLongClickListener(this));

		return convertView;
	}

	public class CommentViewHolder {
		LinearLayout responseArea;
		TextView responseContent;
		TextView teamName;
		TextView responseDatetime;

		LinearLayout userCommentArea;
		TextView userName;
		TextView commentDetail;
		TextView commentDatetime;
		
		
	}
	
	/**
	 * Inflates a new dialog on every long press and keeps it in deleteDialog; the delete button
	 * carries the sync id as its tag for onClick.
	 */
	final void showDeleteDialog(String syncId, String content) {
        deleteDialogView = LayoutInflater.from(context)
                .inflate(R.layout.voice_list_dialog_menu, null);
        deleteDialog = new ThemedDialog(context, R.style.dialog);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setCancelable(true);

        ((TextView)deleteDialogView.findViewById(R.id.voice_list_dialog_menu_title)).setText(content);
        Button deleteBtn = (Button) deleteDialogView.findViewById(R.id.voice_list_dialog_menu_del);
        deleteBtn.setTag(R.id.position_tag, syncId);
        deleteBtn.setOnClickListener(this);

        deleteDialog.setContentView(deleteDialogView);
        deleteDialog.show();

        // Window attributes are applied after show(): 90% of the screen width, e.g. 972 px on a
        // 1080 px screen, with a 50% dim behind the dialog.
        WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
        int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        lp.width = screenWidth;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        deleteDialog.getWindow().setAttributes(lp);
        deleteDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_background);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_list_dialog_menu_del:
			// The database rows go first, then every list entry with the same sync id is removed.
			ContentCommentDao.deleteCommentsBySyncId(v.getTag(R.id.position_tag).toString(), context);
			for (int i = 0 ; i < this.comments.size() ; i++) {
				if (this.comments.get(i).getSyncId().equals(v.getTag(R.id.position_tag).toString())) {
					this.comments.remove(i);
					// Stepping back after a remove makes the loop also check the element that
					// shifted into slot i, so adjacent matches are both removed.
					i--;
				}
			}
			
			// With no comments left, the whole containing view is hidden instead of showing an
			// empty list.
			if (this.comments.size() == 0) {
				this.contentView.setVisibility(View.GONE);
			}
			deleteDialog.dismiss();
			// Refreshes the rows after the list has shrunk.
			this.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
