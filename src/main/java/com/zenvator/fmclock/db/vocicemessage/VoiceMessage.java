/*
 * Models one row of the voice_message table and moves it between three forms: a Parcel, through
 * the Parcel constructor and writeToParcel, which must keep the same field order; a ContentValues
 * map for SQLite writes, through toContentValues; and a sortable value, through compareTo. The
 * value -1 for numbers and null for strings mark a field as unset, and toContentValues leaves such
 * fields out. The Columns names are the keys shared with the table definition and the queries in
 * VoiceMessageDao.
 */
package com.zenvator.fmclock.db.vocicemessage;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音留言对象，对应数据库中的voice_message表
 *
 */

public class VoiceMessage implements Parcelable, Comparable {

    /**
     * -1 means no row id yet; toContentValues then omits the id column so SQLite can assign one.
     */
    public int rowId =-1;
    public String resourceId=null;
    public long createTime=-1;
    public int fmNumber=-1;
    public int playState=-1;
    public String nickName=null;
    public String path=null;
    public int ringTime=-1;
    public int fmId = -1;  // 所属电台的id
    /**
     * state is kept only in memory: neither the parcel methods nor toContentValues read or write
     * it.
     */
    public int state = 0;

    /**
     * Column names used as ContentValues keys here and in the SQL built by VoiceMessageDao.
     */
    public static class Columns{
        public static String ID="id";
        public static String RESOURCE_ID="r_id";
        public static String CREATE_TIME="create_time";
        public static String FM_NUMBER = "fm_number";
        public static String PLAY_STATE="play_state";
        public static String NICK_NAME="nick_name";
        public static String PATH="path";
        public static String RING_TIME="ring_time";
        public static String FM_ID = "fm_id";
    }
    public static String tableName="voice_message";

    /**
     * Android finds this CREATOR field by name to rebuild instances, and VoiceMessageCreator
     * builds each one through VoiceMessage(Parcel).
     */
    public static final Parcelable.Creator<VoiceMessage> CREATOR = new VoiceMessageCreator();

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when another is not a VoiceMessage, so compare only
        // with other VoiceMessage objects.
        return compareWith((VoiceMessage)another);
    }

    /**
     * Sets the same unset markers as the field initializers; rowId, fmId and state keep their
     * initial -1, -1 and 0.
     */
    public VoiceMessage(){
        VoiceMessage.this.resourceId=null;
        VoiceMessage.this.createTime=-1;
        VoiceMessage.this.fmNumber=-1;
        VoiceMessage.this.playState=-1;
        VoiceMessage.this.nickName=null;
        VoiceMessage.this.path=null;
        VoiceMessage.this.ringTime=-1;
    }

    /**
     * Reads nine values in exactly the order writeToParcel writes them; changing the order on one
     * side only would shift every later value into the wrong field.
     */
    public VoiceMessage(Parcel source){
        rowId=source.readInt();
        resourceId=source.readString();
        createTime=source.readLong();
        fmNumber=source.readInt();
        playState=source.readInt();
        nickName=source.readString();
        path=source.readString();
        ringTime=source.readInt();
        fmId = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(resourceId);
        dest.writeLong(createTime);
        dest.writeInt(fmNumber);
        dest.writeInt(playState);
        dest.writeString(nickName);
        dest.writeString(path);
        dest.writeInt(ringTime);
        dest.writeInt(fmId);
    }

    /**
     * Puts only fields that differ from their unset marker, so a map built from a partly filled
     * message touches only the set columns; for example, a message with only path and playState
     * set yields a map with just those two keys.
     */
    public ContentValues toContentValues(){
        ContentValues value=new ContentValues();
        if(rowId!=-1)
            value.put(VoiceMessage.Columns.ID, rowId);
        if(fmNumber!=-1)
            value.put(VoiceMessage.Columns.FM_NUMBER, fmNumber);
        if(fmId != -1)
            value.put(VoiceMessage.Columns.FM_ID, fmId);
        if(ringTime!=-1)
            value.put(VoiceMessage.Columns.RING_TIME, ringTime);
        if(createTime!=-1)
            value.put(VoiceMessage.Columns.CREATE_TIME, createTime);
        if(playState!=-1)
            value.put(VoiceMessage.Columns.PLAY_STATE, playState);
        if(nickName!=null)
            value.put(VoiceMessage.Columns.NICK_NAME, nickName);
        if(path !=null)
            value.put(VoiceMessage.Columns.PATH, path);
        if(resourceId !=null)
            value.put(VoiceMessage.Columns.RESOURCE_ID, resourceId);
        return value;
    }

    /**
     * 先按playState升序，playState相同时按createTime降序
     */
    public int compareWith(VoiceMessage object) {
        // Example: A (playState 0, createTime 200) against B (playState 0, createTime 100) returns
        // -1, so A sorts first; a message with playState 1 sorts after both whatever its time.
        if (playState > object.playState) {
            return 1;
        } else if (playState < object.playState) {
            return -1;
        } else {
            if (object.createTime > createTime) {
                return 1;
            } else if (object.createTime < createTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public String toString() {
        // Debug text with one labelled field per line; the row id comes first without a label.
        return new StringBuffer()
                .append(rowId)
                .append("\nfmId ")
                .append(fmId)
                .append("\nfmNumber ")
                .append(fmNumber)
                .append("\nnickName ")
                .append(nickName)
                .append("\nplayState ")
                .append(playState)
                .append("\nrid ")
                .append(resourceId)
                .append("\npath ")
                .append(path)
                .append("\ncreateTime ")
                .append(createTime)
                .append("\nringTime ")
                .append(ringTime)
                .toString();
    }
}
