// Stand-in for the WeChat OpenSDK one-time subscribe message (com.tencent.mm.opensdk.modelbiz.SubscribeMessage).
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SubscribeMessage {
    public static final int TYPE = 18;

    public static class Req extends BaseReq {
        public int scene;
        public String templateID;
        public String reserved;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_subscribemessage_req_scene", scene);
            bundle.putString("_wxapi_subscribemessage_req_templateid", templateID);
            bundle.putString("_wxapi_subscribemessage_req_reserved", reserved);
        }

        @Override
        public boolean checkArgs() {
            return templateID != null && templateID.length() > 0 && templateID.length() <= 1024
                    && (reserved == null || reserved.length() <= 1024);
        }
    }

    public static class Resp extends BaseResp {
        public String templateID;
        public int scene;
        public String action;
        public String reserved;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_subscribemessage_resp_templateid", templateID);
            bundle.putInt("_wxapi_subscribemessage_resp_scene", scene);
            bundle.putString("_wxapi_subscribemessage_resp_action", action);
            bundle.putString("_wxapi_subscribemessage_resp_reserved", reserved);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            templateID = bundle.getString("_wxapi_subscribemessage_resp_templateid");
            scene = bundle.getInt("_wxapi_subscribemessage_resp_scene");
            action = bundle.getString("_wxapi_subscribemessage_resp_action");
            reserved = bundle.getString("_wxapi_subscribemessage_resp_reserved");
        }
    }
}
