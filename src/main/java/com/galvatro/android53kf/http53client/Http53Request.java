/*
 * Holds string constants for the HTTP client: ParametersRequest lists request command codes and
 * ParametersName lists parameter names, while Scan2Login and BindPhone name the keys of the
 * scan-login and phone-binding request maps.
 */
package com.galvatro.android53kf.http53client;

/**
 * 请求常量
 */
public class Http53Request {

    public class ParametersRequest {
        public static final String REG = "REG";
        public static final String LGN = "LGN";
        public static final String CVI = "CVI";
        public static final String APY = "APY";
        public static final String FGT = "FGT";
        public static final String VEF = "VEF";
        public static final String REA = "REA";
        public static final String PWD = "PWD";
        public static final String REF = "REF";
        public static final String FBK = "FBK";
        public static final String EPWD = "EPWD";
    }

    public class ParametersName {
        public static final String mobileType = "mobileType";
        public static final String appVersion = "appVersion";
        public static final String mOSVersion = "mOSVersion";
        public static final String account = "account";
        public static final String password = "password";
        public static final String nickname = "nickname";
        public static final String userid = "userid";
        /**
         * Same key as password, so one parameter map cannot hold values under both names.
         */
        public static final String newPassword = "password";
        public static final String oldPassword = "oldpassword";
        public static final String cmd = "cmd";
        public static final String vefCode = "vefCode";
        public static final String content = "content";
    }

    public class Scan2Login {
        public static final String COMPANY_ID = "company_id";
        public static final String ID6D = "id6d";
        public static final String PHONEID = "phoneId";
        public static final String UNIQUEID = "uniqueid";
    }

    public class BindPhone {
        /**
         * The first three keys are the same strings as in Scan2Login; BINDING carries "1" to bind
         * or "0" to unbind in ListSlipButtonListener.
         */
        public static final String COMPANY_ID = "company_id";
        public static final String ID6D = "id6d";
        public static final String PHONEID = "phoneId";
        public static final String BINDING = "binding";
    }

}
