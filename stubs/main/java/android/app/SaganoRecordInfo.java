/*
 * Stand-in for the set-top box's firmware: one recording on its disks, as the "ixneno" service
 * lists it and a recordings list hands it to the player. Start and end are minutes since the
 * epoch.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds seven fixed fields and carries them across a Parcel: writeToParcel writes them in
 * declaration order and CREATOR reads them back in that same order, so both must change together.
 */
public class SaganoRecordInfo implements Parcelable {
    private final int id;
    private final String filename;
    private final int channelNo;
    private final String channelName;
    private final int startTime;
    private final int endTime;
    private final String title;

    public SaganoRecordInfo(int id, String filename, int channelNo, String channelName,
            int startTime, int endTime, String title) {
        this.id = id;
        this.filename = filename;
        this.channelNo = channelNo;
        this.channelName = channelName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(filename);
        out.writeInt(channelNo);
        out.writeString(channelName);
        out.writeInt(startTime);
        out.writeInt(endTime);
        out.writeString(title);
    }

    public static final Parcelable.Creator<SaganoRecordInfo> CREATOR =
            new Parcelable.Creator<SaganoRecordInfo>() {
        @Override
        public SaganoRecordInfo createFromParcel(Parcel in) {
            return new SaganoRecordInfo(in.readInt(), in.readString(), in.readInt(),
                    in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public SaganoRecordInfo[] newArray(int size) {
            return new SaganoRecordInfo[size];
        }
    };
}
