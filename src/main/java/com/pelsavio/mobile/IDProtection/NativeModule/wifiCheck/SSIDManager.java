/*
 * Holds WiFiInfoObject, a Parcelable value type that describes a network by SSID, BSSID and auth
 * type. It also has a sentinel form for cellular connections. The outer class only declares name
 * and size constants, so its behaviour all lives in the nested type.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class SSIDManager {
    private static final String TAG = "SSID";
    private static final String pref = "SSID_PREF";
    private static final String DATABASE_NAME = "wifi_ssid";
    private static final String TABLE_AUTOMATIC_SSID = "automatic_ssid";
    private static final String TABLE_NON_TRUST_SSID = "non_trust_ssid";
    private static final String TABLE_NON_TRUST_UNI_SSID = "non_trust_uni_ssid";
    private static final String TABLE_TRUST_SSID = "trust_ssid";
    private static final String TABLE_ALWAYS_ON_SSID = "always_on_ssid";
    private static final String KEY_ID = "id";
    private static final String KEY_SSID_NAME = "ssid_name";
    private static final String KEY_BSSID_NAME = "bssid_name";
    private static final String KEY_AUTH_TYPE = "auth_type";
    private static final int DATABASE_VERSION = 3;
    private static final int MAX = 300;

    public static class WiFiInfoObject implements Parcelable {

        /**
         * Carried through the parcel but left out of equals, hashCode and toString, so two objects
         * that differ only in _id are equal.
         */
        public int _id;
        public String ssid = "";
        public String bssid = "";
        public int authType;

        /**
         * Android rebuilds objects through CREATOR, which delegates to the Parcel constructor.
         */
        public static final Creator<WiFiInfoObject> CREATOR = new Creator<WiFiInfoObject>() {
            @Override
            public WiFiInfoObject createFromParcel(Parcel in) {
                return new WiFiInfoObject(in);
            }

            @Override
            public WiFiInfoObject[] newArray(int size) {
                return new WiFiInfoObject[size];
            }
        };

        public WiFiInfoObject(){

        }


        public WiFiInfoObject(String ssid, String bssid, int authType){
            this.ssid = ssid;
            this.bssid = bssid;
            this.authType = authType;
        }

        /**
         * Reads int, string, string, int, the same order writeToParcel writes them; changing one
         * side without the other misaligns every later field.
         */
        protected WiFiInfoObject(Parcel in) {
            _id = in.readInt();
            ssid = in.readString();
            bssid = in.readString();
            authType = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(_id);
            dest.writeString(ssid);
            dest.writeString(bssid);
            dest.writeInt(authType);
        }

        /**
         * Cellular sentinel with bssid "Mobile", which isMobile checks, and authType -1.
         * WiFiHelper.getCurrentWiFi builds the same values field by field.
         */
        public static WiFiInfoObject getMobileInfoObject(){
            WiFiInfoObject wiFiInfoObject = new WiFiInfoObject("Cellular Connection", "Mobile", -1);
            return wiFiInfoObject;
        }

        public boolean isMobile(){
            // TextUtils.equals treats null safely, so a null bssid gives false rather than
            // throwing.
            return TextUtils.equals(bssid, "Mobile");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WiFiInfoObject that = (WiFiInfoObject) o;
            return authType == that.authType &&
                    Objects.equals(ssid, that.ssid) &&
                    Objects.equals(bssid, that.bssid);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields equals compares, which keeps hash-based collections
            // consistent with equality.
            return Objects.hash(ssid, bssid, authType);
        }

        @Override
        public String toString() {
            return "WiFiInfoObject{" +
                    "ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    ", authType=" + authType +
                    '}';
        }
    }

}
