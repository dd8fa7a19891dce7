/*
 * A plain holder for one line of the comment list, used by ContentCommentDao.loadComments. A
 * question and its replies share a syncId, and type tells them apart. sequence has a setter but no
 * getter, and toString prints only syncId, type and author.
 */
package com.zenvator.fmclock.db.content_comment;

/**
 * 评论列表中的一条提问或回复
 */
public class CommentItem {
	private String syncId;
	private String content;
	private long time;
	/**
	 * loadComments sets 0 for a question, and for a reply the question's time plus the reply's
	 * 1-based position.
	 */
	private long sequence;
	private String author;
	/**
	 * Set to 1 for a question and 2 for a reply in loadComments.
	 */
	private short type;

	public String getSyncId() {
		return syncId;
	}

	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("syncId").append(":").append(syncId).append(",");
		sb.append("type").append(":").append(type).append(",");
		sb.append("author").append(":").append(author);
		return sb.toString();
	}
}
