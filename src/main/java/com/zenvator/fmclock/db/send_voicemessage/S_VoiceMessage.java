/*
 * Holds one row of the s_voice_message table, using -1 (or null for path) in each field to mean
 * unset. The DAO turns an instance into column values with toContentValues, which skips unset
 * fields, and fills fresh instances back from cursors. Parcel transport goes through writeToParcel
 * and the Parcel constructor, which read and write the same order, with VoiceMessageCreator as
 * CREATOR. The natural ordering puts later upload times first.
 */
package com.zenvator.fmclock.db.send_voicemessage;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class S_VoiceMessage implements Parcelable,Comparable{
	
	public static String tableName="s_voice_message";
	
	public static class Columns{
		public static String idColumn="id";
		public static String toFmIdColumn="to_fm_id";
		public static String senderColumn="sender";
		public static String pathColumn="path";
		public static String receiveDateColumn="receive_date";
		public static String uploadTimeColumn="upload_time";
		public static String stateColumn="state";
		public static String durationTimeColumn="duration_time";
		public static String typeColumn="type";
	}
	
	/**
	 * Each field defaults to -1 as the unset marker, so a real value of -1 can never reach the
	 * database through toContentValues.
	 */
	public int id=-1;
	public int toFmId=-1;
	public int sender=-1;
	public String path=null;
	public long receiveDate=-1;
	public long uploadTime=-1;
	public int state=-1;
	public int durationTime=-1;
	public int type=-1;
	/**
	 * Not a table column: carried only through the Parcel and toString, never saved or loaded by
	 * the DAO.
	 */
	public String receiverName;
	
	public static final Parcelable.Creator<S_VoiceMessage> CREATOR =new VoiceMessageCreator();
	@Override
	public int compareTo(Object c) {
		// Casts without a check, so comparing with any other type throws ClassCastException.
		S_VoiceMessage another=(S_VoiceMessage) c;
		return compareByUploadTime(another);
	}
	public S_VoiceMessage(){}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, receiverName before type;
	 * changing one side without the other misaligns every later field.
	 */
	public S_VoiceMessage(Parcel in) {
		this.id=in.readInt();
		this.toFmId=in.readInt();
		this.sender=in.readInt();
		this.path=in.readString();
		this.receiveDate=in.readLong();
		this.uploadTime=in.readLong();
		this.state=in.readInt();
		this.durationTime=in.readInt();
		this.receiverName=in.readString();
		this.type=in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(toFmId);
		dest.writeInt(sender);
		dest.writeString(path);
		dest.writeLong(receiveDate);
		dest.writeLong(uploadTime);
		dest.writeInt(state);
		dest.writeInt(durationTime);
		dest.writeString(receiverName);
		dest.writeInt(type);
	}
	
	@Override
	public String toString() {
		return "S_VoiceMessage {id="+id+", toFmId="+toFmId+", sender="+sender+", path="+path+", receiveDate="+receiveDate+", uploadTime="+uploadTime+", state="+state+", durationTime="+durationTime+", type="+type+", recieverName="+receiverName+"}";
	}
	
	public ContentValues toContentValues(){
		ContentValues values=new ContentValues();
		// Unset fields are left out, so an insert lets AUTOINCREMENT pick the id, and an update
		// only overwrites the fields that were set.
		if(id!=-1)values.put(Columns.idColumn, id);
		if(toFmId!=-1)values.put(Columns.toFmIdColumn, toFmId);
		if(sender!=-1)values.put(Columns.senderColumn, sender);
		if(path!=null)values.put(Columns.pathColumn, path);
		if(receiveDate!=-1)values.put(Columns.receiveDateColumn, receiveDate);
		if(uploadTime!=-1)values.put(Columns.uploadTimeColumn, uploadTime);
		if(state!=-1)values.put(Columns.stateColumn, state);
		if(durationTime!=-1)values.put(Columns.durationTimeColumn, durationTime);
		if(type!=-1)values.put(Columns.typeColumn, type);
		return values;
	}
	
	/**
	 * @return 0 相等; 1 m.uploadTime>uploadTime; -1 m.uploadTime<uploadTime
	 */
	public int compareByUploadTime(S_VoiceMessage m){
		// Returns 1 when the other message is newer: A at 100 and B at 200 give
		// A.compareByUploadTime(B) == 1, so a sort by compareTo puts B first.
		if(m.uploadTime>uploadTime){
			return 1;
		}else if(m.uploadTime<uploadTime){
			return -1;
		}else{
			return 0;
		}
	}

}
