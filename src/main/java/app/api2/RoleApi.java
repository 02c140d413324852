/*
 * Uploads one game role's details with a single signed POST. It reports either success with null
 * or the forwarded failure.
 */
package app.api2;

import android.text.TextUtils;

import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;
import app.settings.SdkSettings;
import app.tracking.RoleInfo;

import org.json.JSONObject;

public class RoleApi {
    /**
     * Empty or null text fields are replaced before sending: server and role ids and names and
     * extraData become "", while roleLevel and vip become "0". For example, a role with no level
     * is sent as level "0". The data type and both times go as String.valueOf of their values, and
     * channelID comes from SdkSettings.
     */
    public static void uploadRole(RoleInfo role, ResultCallback callback){
        new SignedRequest.Builder("/user/role/upload")
                .addParam("type", String.valueOf(role.getDataType()))
                .addParam("uid", role.getUid())
                .addParam("serverID", TextUtils.isEmpty(role.getServerId())?"":role.getServerId())
                .addParam("serverName", TextUtils.isEmpty(role.getServerName())?"":role.getServerName())
                .addParam("roleID", TextUtils.isEmpty(role.getRoleId())?"":role.getRoleId())
                .addParam("roleName", TextUtils.isEmpty(role.getRoleName())?"":role.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(role.getRoleLevel())?"0":role.getRoleLevel())
                .addParam("vip", TextUtils.isEmpty(role.getVip())?"0":role.getVip())
                .addParam("createTime", String.valueOf(role.getCreateTime()))
                .addParam("lastLevelUpTime", String.valueOf(role.getLastLevelUpTime()))
                .addParam("extraData", TextUtils.isEmpty(role.getExtraData())?"":role.getExtraData())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build().post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int code, String message) {

                        callback.onFailed(code,message);
                    }
                });
    }
}
