package com.pelsavio.trendvpn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The block record that IVpnService.checkHttpBlockPage returns. IBlockRecord.aidl declares it as
 * an unstructured parcelable ({@code parcelable IBlockRecord;}), for which the aidl tool generates
 * no Java: this class is the Parcelable that declaration names. The generated IVpnService writes it
 * with writeToParcel after a non-null flag and reads it back through CREATOR.
 *
 * A block page is an asset (assetFile true, filePath relative to the assets) or a file (filePath
 * absolute); each key of replaceMap found in the page text is replaced by its value.
 */
public class IBlockRecord implements Parcelable {
    public final boolean assetFile;
    public final String filePath;
    public final Map<String, String> replaceMap;

    public IBlockRecord(boolean assetFile, String filePath, Map<String, String> replaceMap) {
        this.assetFile = assetFile;
        this.filePath = filePath;
        this.replaceMap = replaceMap;
    }

    protected IBlockRecord(Parcel in) {
        assetFile = in.readInt() != 0;
        filePath = in.readString();
        int size = in.readInt();
        if (size < 0) {
            replaceMap = null;
        } else {
            Map<String, String> map = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                map.put(key, in.readString());
            }
            replaceMap = map;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(assetFile ? 1 : 0);
        dest.writeString(filePath);
        if (replaceMap == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(replaceMap.size());
            for (Map.Entry<String, String> e : replaceMap.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeString(e.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IBlockRecord> CREATOR = new Creator<IBlockRecord>() {
        @Override
        public IBlockRecord createFromParcel(Parcel in) {
            return new IBlockRecord(in);
        }

        @Override
        public IBlockRecord[] newArray(int size) {
            return new IBlockRecord[size];
        }
    };
}
