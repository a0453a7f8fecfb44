/*
 * Holds one metro stop with its id, name, expected arrival and delay, and can travel between
 * Android components either serialized or as a Parcelable. setDelay shifts the arrival once, and
 * the parcel carries id, name and arrival but not delay.
 */
package it.jalmetro.metrocitta.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class MetroStop implements Serializable, Parcelable {
    private String stopId;
    private String stopName;
    private Date stopEta;
    private long delay;

    public MetroStop() {
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public Date getStopEta() {
        return stopEta;
    }

    public void setStopEta(Date stopEta) {
        this.stopEta = stopEta;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Applies only the first non-zero delay. While delay is 0, it stores the value and moves
     * stopEta forward by that many milliseconds; for example, setDelay(60000) adds one minute, and
     * any later call is ignored. stopEta must be non-null at that point. The Date is changed in
     * place, so anyone holding getStopEta's result sees the shift.
     */
    public void setDelay(long delay) {
        if (this.delay == 0 && this.delay != delay) {
            this.delay = delay;
            stopEta.setTime(stopEta.getTime() + delay);
        }
    }

    @Override
    public String toString() {
        return "MetroStop{" +
                "stopId='" + stopId + '\'' +
                ", stopName='" + stopName + '\'' +
                ", stopEta=" + stopEta +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stopId);
        dest.writeString(this.stopName);
        // A null eta is written as -1 and read back as null, so an eta of exactly -1 ms also comes
        // back null. The constructor must read fields in this same order.
        dest.writeLong(this.stopEta != null ? this.stopEta.getTime() : -1);
    }

    /**
     * delay is not in the parcel, so a rebuilt stop starts with delay 0.
     */
    protected MetroStop(Parcel in) {
        this.stopId = in.readString();
        this.stopName = in.readString();
        long tmpStopEta = in.readLong();
        this.stopEta = tmpStopEta == -1 ? null : new Date(tmpStopEta);
    }

    public static final Parcelable.Creator<MetroStop> CREATOR = new Parcelable.Creator<MetroStop>() {
        @Override
        public MetroStop createFromParcel(Parcel source) {
            return new MetroStop(source);
        }

        @Override
        public MetroStop[] newArray(int size) {
            return new MetroStop[size];
        }
    };
}
