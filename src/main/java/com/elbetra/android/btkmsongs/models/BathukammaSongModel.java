/*
 * Holds one song record (ids, two titles, a lyric, remote and local audio paths, status, priority,
 * a favourite flag, an item type and an audio size) and lets it cross component boundaries by Java
 * serialization or as a Parcel. writeToParcel and the private Parcel constructor must handle
 * fields in exactly the same order, because a Parcel carries no field names. CREATOR is how
 * Android reaches that constructor. The no-argument constructor keeps the content item type, while
 * the int constructor lets a caller pick another type.
 */
package com.elbetra.android.btkmsongs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.dto.DTO;

import java.io.Serializable;

/**
 * Model class that holds the song details
 *
 */
public class BathukammaSongModel implements Serializable, DTO, Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to the content item type; only the one-argument constructor or setType changes it.
     */
    private int type = MyConstants.ITEM_TYPE_CONTENT;

    private long id;

    private String titleTe;
    private String titleEn;
    private String lyricTe;
    private String audioFile;
    private String audioFileLocal;
    private Integer status;
    private String updatedOn;
    private Integer priority;
    /**
     * Has three states (null, true or false), and the Parcel code keeps all three.
     */
    private Boolean isFev;
    private int audioFileSize;


    public BathukammaSongModel() {
    }

    public BathukammaSongModel(int type) {
        this.type = type;
    }

    /**
     * Reads in the same order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    private BathukammaSongModel(Parcel in) {
        id = in.readLong();
        titleTe = in.readString();
        titleEn = in.readString();
        lyricTe = in.readString();
        audioFile = in.readString();
        audioFileLocal = in.readString();
        // A zero flag byte means status was null and no int follows; any other byte is followed by
        // the value.
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        updatedOn = in.readString();
        if (in.readByte() == 0) {
            priority = null;
        } else {
            priority = in.readInt();
        }
        // 0 = null, 1 = true, 2 = false
        byte tmpIsFev = in.readByte();
        // Any byte other than 0 or 1 also reads as false.
        isFev = tmpIsFev == 0 ? null : tmpIsFev == 1;
        type = in.readInt();
        audioFileSize = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitleTe() {
        return titleTe;
    }

    public void setTitleTe(String titleTe) {
        this.titleTe = titleTe;
    }

    public String getLyricTe() {
        return lyricTe;
    }

    public void setLyricTe(String lyricTe) {
        this.lyricTe = lyricTe;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }


    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    /**
     * Returns the Boolean object, so a caller that unboxes it must handle null.
     */
    public Boolean isFev() {
        return isFev;
    }

    public void setFev(Boolean fev) {
        isFev = fev;
    }

    public String getAudioFileLocal() {
        return audioFileLocal;
    }

    public void setAudioFileLocal(String audioFileLocal) {
        this.audioFileLocal = audioFileLocal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAudioFileSize() {
        return audioFileSize;
    }

    public void setAudioFileSize(int audioFileSize) {
        this.audioFileSize = audioFileSize;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(titleTe);
        dest.writeString(titleEn);
        dest.writeString(lyricTe);
        dest.writeString(audioFile);
        dest.writeString(audioFileLocal);
        // Example: status 7 writes byte 1 then int 7, while null writes only byte 0, which is what
        // the constructor expects.
        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status);
        }
        dest.writeString(updatedOn);
        if (priority == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(priority);
        }
        // Encodes null as 0, true as 1 and false as 2.
        dest.writeByte((byte) (isFev == null ? 0 : isFev ? 1 : 2));
        dest.writeInt(type);
        dest.writeInt(audioFileSize);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<BathukammaSongModel> CREATOR = new Creator<BathukammaSongModel>() {
        @Override
        public BathukammaSongModel createFromParcel(Parcel in) {
            return new BathukammaSongModel(in);
        }

        @Override
        public BathukammaSongModel[] newArray(int size) {
            return new BathukammaSongModel[size];
        }
    };
}
