/*
 * Parcels its two lists in a fixed order: values first, then groupValues. A null list survives the
 * round trip, because writeStringList writes a null marker and createStringArrayList returns null
 * for it.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A parsed reply: values = first part split on "|", groupValues = all ";" parts; either may be null. */
public class DataResult implements Parcelable {
    public ArrayList<String> values;
    public ArrayList<String> groupValues;

    public DataResult() {
    }

    protected DataResult(Parcel in) {
        // The read order must match the write order in writeToParcel.
        values = in.createStringArrayList();
        groupValues = in.createStringArrayList();
    }

    public static final Creator<DataResult> CREATOR = new Creator<DataResult>() {
        @Override
        public DataResult createFromParcel(Parcel in) {
            return new DataResult(in);
        }

        @Override
        public DataResult[] newArray(int size) {
            return new DataResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(values);
        dest.writeStringList(groupValues);
    }
}
