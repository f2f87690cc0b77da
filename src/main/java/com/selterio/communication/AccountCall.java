package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.R;
import com.selterio.rodataprovider.data.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of the account service (sign in, register, passwords, profile): the request holds the
 * given key/value pairs; a user in the answer is read into a User.
 */
public class AccountCall extends WebServiceCall {

    /** Answer codes of the account calls besides 200 (done) and -1 (no answer). */
    public static final int CODE_WRONG_CREDENTIALS = 2001;
    public static final int CODE_EMAIL_NOT_REGISTERED = 2002;
    public static final int CODE_EMAIL_EXISTS = 2004;
    public static final int CODE_CHANGE_PASSWORD = 2010;

    private final String[] mKeyValues;

    public AccountCall(String iPath, IWSEventListener iListener, String... iKeyValues) {
        super(iPath, iListener);
        mKeyValues = iKeyValues;
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        JSONObject request = new JSONObject();
        for (int i = 0; i + 1 < mKeyValues.length; i += 2) {
            request.put(mKeyValues[i], mKeyValues[i + 1]);
        }
        return request;
    }

    @Override
    protected Object readData(Object iData) {
        return iData instanceof JSONObject ? new User((JSONObject) iData) : String.valueOf(iData);
    }

    /**
     * Text for a failed account call.
     */
    public static int getErrorText(int code) {
        switch (code) {
            case -1:
                return R.string.err_server_not_available;
            case 1001:
                return R.string.err_missing_required_fields;
            case CODE_WRONG_CREDENTIALS:
                return R.string.err_wrong_credentials;
            case CODE_EMAIL_NOT_REGISTERED:
                return R.string.err_email_not_registered;
            case CODE_EMAIL_EXISTS:
                return R.string.err_email_exists;
            default:
                return R.string.err_unknown_error_occurred;
        }
    }
}
