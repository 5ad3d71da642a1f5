/*
 * A mutable carrier filled through setters and read by GridViewAdapter. There, pendingIntent is
 * sent on a tap, isDelete shows the remove control, name is the text, remoteView replaces the text
 * when name is null, and imaBitmap supplies the icon. The Parcel constructor and writeToParcel
 * must list the fields in the same order and with matching types, or every field after a mismatch
 * is read wrong.
 */
package com.melnerix.inotification.notyios10.pro.models;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

/**
 * One posted notification as the listener reads it. It crosses the "seri_notipro" broadcast as a
 * Parcelable, so every field the listener sets is written and read back in the same order.
 */
public class NotificationModel implements Parcelable {
    private PendingIntent pendingIntent;
    private long time;
    private String tagNoty;
    private String pakage;
    private int idNoty;
    private String keyNoty;
    private boolean isDelete;
    private String name;
    private String title;
    private RemoteViews remoteView;
    /**
     * Encoded image bytes, decoded by BitmapFactory when the row is drawn; null means no icon.
     */
    private byte[] imaBitmap;

    public NotificationModel() {
    }

    protected NotificationModel(Parcel in) {
        // The class loader lets readParcelable find the class it must rebuild.
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        time = in.readLong();
        tagNoty = in.readString();
        pakage = in.readString();
        idNoty = in.readInt();
        keyNoty = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false.
        isDelete = in.readByte() != 0;
        name = in.readString();
        title = in.readString();
        remoteView = in.readParcelable(RemoteViews.class.getClassLoader());
        // createByteArray returns null when null was written, so a missing icon stays missing.
        imaBitmap = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pendingIntent, flags);
        dest.writeLong(time);
        dest.writeString(tagNoty);
        dest.writeString(pakage);
        dest.writeInt(idNoty);
        dest.writeString(keyNoty);
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeString(name);
        dest.writeString(title);
        dest.writeParcelable(remoteView, flags);
        dest.writeByteArray(imaBitmap);
    }

    @Override
    public int describeContents() {
        // 0 declares that the written contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel in) {
            return new NotificationModel(in);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTagNoty(String tagNoty) {
        this.tagNoty = tagNoty;
    }

    public void setPakage(String pakage) {
        this.pakage = pakage;
    }

    public int getIdNoty() {
        return idNoty;
    }

    public void setIdNoty(int idNoty) {
        this.idNoty = idNoty;
    }

    public String getKeyNoty() {
        return keyNoty;
    }

    public void setKeyNoty(String keyNoty) {
        this.keyNoty = keyNoty;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * GridViewAdapter shows the remove control only when this is true.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RemoteViews getRemoteView() {
        return remoteView;
    }

    public void setRemoteView(RemoteViews remoteView) {
        this.remoteView = remoteView;
    }

    public byte[] getImaBitmap() {
        return imaBitmap;
    }

    public void setImaBitmap(byte[] imaBitmap) {
        this.imaBitmap = imaBitmap;
    }
}
