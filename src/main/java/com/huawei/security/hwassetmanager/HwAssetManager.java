/*
 * Declares the public constants of an asset manager API (asset type codes, Bundle keys, error
 * codes and select modes) plus a result holder, AssetResult. Every method, getInstance included,
 * throws a_2 with "Function not supported!", so getInstance never returns and none of the asset
 * operations ever produces an AssetResult. Callers must be ready for that exception.
 */
package com.huawei.security.hwassetmanager;

import android.content.Context;
import android.os.Bundle;

import c.b.b.b.a_2;

import java.util.Collections;
import java.util.List;

public class HwAssetManager {
    public static final int ASSET_TYPE_CREDIT_CARD = 1;
    public static final int ASSET_TYPE_TOKEN = 2;
    public static final int ASSET_TYPE_USERNAME_PASSWORD = 0;
    public static final String BUNDLE_ACCESSLIMITATION = "268525463";
    public static final String BUNDLE_AEADASSET = "-1878958190";
    public static final String BUNDLE_APPTAG = "-1878958192";
    public static final String BUNDLE_ASSETHANDLE = "-1878958184";
    public static final String BUNDLE_ASSETTYPE = "268525459";
    public static final String BUNDLE_AUTHENTICATELIMITATION = "268525461";
    public static final String BUNDLE_BATCHASSET = "-1878958191";
    public static final String BUNDLE_EXTINFO = "-1878958188";
    public static final String BUNDLE_SELECT_MODE = "268525465";
    public static final String BUNDLE_SYNCLIMITATION = "268525462";
    /**
     * Error codes are all negative, so any of them can be told apart from SUCCESS (0) by sign
     * alone.
     */
    public static final int ERROR_CODE_DATABASE_ERROR = -4;
    public static final int ERROR_CODE_INVALID_ARGUMENT = -1;
    public static final int ERROR_CODE_PERMISSION_DENIED = -2;
    public static final int ERROR_CODE_SYSTEM_ERROR = -10;
    public static final int ERROR_CODE_UNINITIALIZED = -3;
    public static final int ERROR_CODE_UNSECURED_ENVIRONMENT = -5;
    /**
     * Select modes share the value 0 with SUCCESS and ASSET_TYPE_USERNAME_PASSWORD, so a 0 is
     * meaningful only within its own field.
     */
    public static final int SELECT_CONTINUE = 2;
    public static final int SELECT_FROM_BEGIN = 1;
    public static final int SELECT_ONCE = 0;
    public static final int SUCCESS = 0;

    /**
     * Pairs a status code with an optional list of strings, and both fields are final.
     */
    public static class AssetResult {
        public final int resultCode;
        public final List<String> resultInfo;

        /**
         * A code-only result leaves resultInfo null rather than empty.
         */
        public AssetResult(int resultCode) {
            this.resultCode = resultCode;
            this.resultInfo = null;
        }

        /**
         * A non-null list is wrapped in an unmodifiable view, so resultInfo rejects writes but
         * still reflects later changes to the caller's list. A null list stays null.
         */
        public AssetResult(int resultCode, List<String> list) {
            this.resultCode = resultCode;
            this.resultInfo = list == null ? null : Collections.unmodifiableList(list);
        }
    }

    /**
     * Throws on every call, so no shared instance is ever handed out.
     */
    public static HwAssetManager getInstance() {
        throw new a_2("Function not supported!");
    }

    public AssetResult assetDelete(Context context, Bundle bundle) {
        throw new a_2("Function not supported!");
    }

    public AssetResult assetInsert(Context context, Bundle bundle) {
        throw new a_2("Function not supported!");
    }

    public AssetResult assetSelect(Context context, Bundle bundle) {
        throw new a_2("Function not supported!");
    }

    public AssetResult assetUpdate(Context context, Bundle bundle) {
        throw new a_2("Function not supported!");
    }
}
