/*
 * Parcelable so filter lists can travel in Intents and Bundles. The name, then the type, then the
 * selected flag are written and read back in that order. Only selected can change after
 * construction.
 */
package com.ixbevan.lms.hybridmerchant.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A transaction-history filter entry: display name, adjustment type code and its chip state. */
public class Function implements Parcelable {
    private String functionName;
    private String adjustmentType;
    private boolean selected;

    /**
     * Leaves functionName null and selected false; a null name still parcels, since writeString
     * accepts null.
     */
    public Function(String adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public Function(String functionName, String adjustmentType, boolean selected) {
        this.functionName = functionName;
        this.adjustmentType = adjustmentType;
        this.selected = selected;
    }

    protected Function(Parcel in) {
        functionName = in.readString();
        adjustmentType = in.readString();
        // The flag is stored as a byte, 1 or 0, to match writeToParcel.
        selected = in.readByte() != 0;
    }

    public static final Creator<Function> CREATOR = new Creator<Function>() {
        @Override
        public Function createFromParcel(Parcel in) {
            return new Function(in);
        }

        @Override
        public Function[] newArray(int size) {
            return new Function[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(functionName);
        dest.writeString(adjustmentType);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getAdjustmentType() {
        return adjustmentType;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only setter; the other fields are fixed once built.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
