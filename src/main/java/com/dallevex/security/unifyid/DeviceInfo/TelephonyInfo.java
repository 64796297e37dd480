/*
 * Reads SIM, carrier, phone-account and DRM identifiers from Android services. The single-value
 * getters check READ_PHONE_STATE for the current process, never throw and never return null. On
 * failure they report to ErrorLogger under their own key, with a reason code for no permission,
 * restricted API, null result or exception, and return "". Multi-SIM rows come from the telephony
 * content provider once and are cached in cachedSimInfo. Phone accounts are turned into a Gson
 * JSON string, and the DRM device ID is hex-encoded.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dallevex.security.hydeviceid.ErrorLogger;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class TelephonyInfo {
    /**
     * cardCount -2 means the provider has not been read yet, -1 means the query returned no
     * cursor, and 0 or more is the row count.
     */
    public static SimCardInfo cachedSimInfo = new SimCardInfo();
    public static final class SimCardInfo {
        public String cardInfo = "";
        public int cardCount = -2;
    }

    public static String getIccid(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            int result = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid());

            // Any result but granted stops here, before the service is queried.
            if (result != PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.getInstance().report("iccid", ErrorLogger.NO_PERMISSION);
                return "";
            }

            // From Android 10 the SIM serial number is not readable by ordinary apps, so the
            // getter reports API_RESTRICTED instead of calling it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ErrorLogger.getInstance().report("iccid", ErrorLogger.API_RESTRICTED);
                return "";
            }

            String iccid = telephonyManager.getSimSerialNumber();
            // Only null counts as missing; an empty string from the platform is returned without a
            // report.
            if (iccid == null) {
                ErrorLogger.getInstance().report("iccid", ErrorLogger.NULL_RESULT);
                return "";
            }
            return iccid;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().report("iccid", ErrorLogger.EXCEPTION);
            return "";
        }
    }

    /**
     * Uses the same permission, null and exception steps as getIccid but has no version check, so
     * it queries the service on every API level.
     */
    public static String getLine1Number(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            int result = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid());

            if (result != PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.getInstance().report("telephoneNumber", ErrorLogger.NO_PERMISSION);
                return "";
            }

            // A device without a readable number may give null, which is reported as NULL_RESULT,
            // or "", which is returned as is.
            String number = telephonyManager.getLine1Number();
            if (number == null) {
                ErrorLogger.getInstance().report("telephoneNumber", ErrorLogger.NULL_RESULT);
                return "";
            }
            return number;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().report("telephoneNumber", ErrorLogger.EXCEPTION);
            return "";
        }
    }

    /**
     * Name of the network the phone is registered on. It uses the same checks and report codes
     * under the key "networkOperatorName".
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            int result = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid());
            if (result != PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.getInstance().report("networkOperatorName", ErrorLogger.NO_PERMISSION);
                return "";
            }

            String operatorName = telephonyManager.getNetworkOperatorName();
            if (operatorName == null) {
                ErrorLogger.getInstance().report("networkOperatorName", ErrorLogger.NULL_RESULT);
                return "";
            }
            return operatorName;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().report("networkOperatorName", ErrorLogger.EXCEPTION);
            return "";
        }
    }

    /**
     * Gives the name read from the SIM, as opposed to the current network's name above. The
     * reports use the key "simOperatorName".
     */
    public static String getSimOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            int result = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid());
            if (result != PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.getInstance().report("simOperatorName", ErrorLogger.NO_PERMISSION);
                return "";
            }

            String operatorName = telephonyManager.getSimOperatorName();
            if (operatorName == null) {
                ErrorLogger.getInstance().report("simOperatorName", ErrorLogger.NULL_RESULT);
                return "";
            }
            return operatorName;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().report("simOperatorName", ErrorLogger.EXCEPTION);
            return "";
        }
    }

    /**
     * Same check, null and exception handling as the other getters, reported under
     * "voiceMailNumber".
     */
    public static String getVoiceMailNumber(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            int result = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(),
                    android.os.Process.myUid());
            if (result != PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.getInstance().report("voiceMailNumber", ErrorLogger.NO_PERMISSION);
                return "";
            }

            String voiceMailNumber = telephonyManager.getVoiceMailNumber();
            if (voiceMailNumber == null) {
                ErrorLogger.getInstance().report("voiceMailNumber", ErrorLogger.NULL_RESULT);
                return "";
            }
            return voiceMailNumber;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().report("voiceMailNumber", ErrorLogger.EXCEPTION);
            return "";
        }
    }

    /**
     * The first call that finishes its loop fixes the cache. Later calls return that same object
     * without querying again.
     */
    public static SimCardInfo getMultiCardInfo(Context context) {
        if (cachedSimInfo.cardCount != -2) {
            return cachedSimInfo;
        }

         try {
             int count = 0;
             StringBuilder result = new StringBuilder();
             // Selection "0=0" matches every row, and the empty argument array goes with a
             // selection that has no placeholders.
             Uri simInfoUri = Uri.parse("content://telephony/siminfo");
             ContentResolver resolver = context.getContentResolver();
             Cursor cursor = resolver.query(simInfoUri,
                     new String[]{"_id", "sim_id", "icc_id", "display_name"},
                     "0=0", new String[0], null);
             if (cursor != null) {
                 try {
                     while (cursor.moveToNext()) {
                         ++count;
                         String iccid = cursor.getString(cursor.getColumnIndex("icc_id"));
                         String name = cursor.getString(cursor.getColumnIndex("display_name"));
                         cursor.getInt(cursor.getColumnIndex("sim_id"));
                         cursor.getInt(cursor.getColumnIndex("_id"));

                         // Each row adds "iccid,name", with a comma only between rows. Two SIMs
                         // therefore give "iccid1,name1,iccid2,name2", and a null column is appended
                         // as the text "null".
                         result.append(iccid).append(",").append(name);
                         if (!cursor.isLast()) {
                             result.append(",");
                         }
                     }
                 } finally {
                     cursor.close();
                 }
             } else {
                 // no provider available
                 count = -1;
             }

             // The cache is written only after the whole loop. If the query throws, cardCount
             // stays -2 and the next call queries again. A provider with no rows gives count 0 and
             // info "".
             cachedSimInfo.cardCount = count;
             cachedSimInfo.cardInfo = result.toString();
         } catch (Exception e) {
             // The cached object is returned unchanged after a failure, so callers see the -2
             // marker.
             ErrorLogger.getInstance().report("multiCardInfo", ErrorLogger.EXCEPTION);
             e.getStackTrace();
         }

         return cachedSimInfo;
    }

    /**
     * Produces {"phoneAccount":[...]}, with one object per call-capable account holding uri,
     * label, desp, enable, id and component; a value the account lacks is null, and a handle that
     * resolves to no account is left out. No accounts give {"phoneAccount":[]}. On denied
     * permission it returns "" and reports NO_PERMISSION.
     */
    public static String getPhoneAccounts(Context context) {
        int result = context.checkPermission(Manifest.permission.READ_PHONE_STATE,
            android.os.Process.myPid(),
            android.os.Process.myUid());
        if (result != PackageManager.PERMISSION_GRANTED) {
            ErrorLogger.getInstance().report("phoneAccount", ErrorLogger.NO_PERMISSION);
            return "";
        }

        List<PhoneAccountHandle> phoneAccountHandles = context.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts();
        JsonObject root = new JsonObject();
        JsonArray accountsItems = new JsonArray();
        for (PhoneAccountHandle accountHandle : phoneAccountHandles) {
            // Each handle is resolved to its full PhoneAccount through a new TelecomManager
            // lookup, to read the address, label, description and enabled state.
            PhoneAccount account = context.getSystemService(TelecomManager.class).getPhoneAccount(accountHandle);
            if (account == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("uri", Objects.toString(account.getAddress(), null));
            item.addProperty("label", Objects.toString(account.getLabel(), null));
            item.addProperty("desp", Objects.toString(account.getShortDescription(), null));
            item.addProperty("enable", account.isEnabled());
            item.addProperty("id", accountHandle.getId());
            item.addProperty("component", accountHandle.getComponentName().toString());

            accountsItems.add(item);
        }
        root.add("phoneAccount", accountsItems);

        return root.toString();
    }

    /**
     * Opens a MediaDrm for the fixed scheme UUID and reads its device-unique-ID bytes. Each byte
     * becomes two lowercase hex digits with negative bytes taken as unsigned, so bytes {0x0a, -1}
     * give "0aff".
     */
    public static String getDrmDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            // Widevine DRM scheme UUID
            UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(widevineUuid);
            byte[] widevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder deviceId = new StringBuilder();
            for (byte c : widevineId) {
                deviceId.append(String.format("%02x", c));
            }

            return deviceId.toString();
        } catch (Exception e) {
            // Any failure, such as an unsupported scheme or a missing property, gives "" with no
            // ErrorLogger report.
            return "";
        } finally {
            // The MediaDrm is released whenever it was constructed, on both the success and the
            // failure path.
            if (mediaDrm != null) {
                 mediaDrm.release();
            }
        }
    }
}
