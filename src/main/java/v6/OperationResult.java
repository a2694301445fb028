package v6;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one cloud disk operation: whether it succeeded and, if not, the server's error code.
 * Cloud files (LcgFile) are results too, so an operation that creates a file can hand the file
 * back as its result.
 */
public class OperationResult {

    private boolean success;

    private String errorCode;

    /** Status code of the reply, 200 when the server handled the request. */
    private int code;

    private String message;

    public OperationResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads a cloud disk reply of the form {"result": true|false, "errcode": "..."}. A reply that is
     * not JSON gives a failed result.
     */
    public static OperationResult parse(String response) {
        OperationResult rs = new OperationResult();
        if (response == null) {
            return rs;
        }
        try {
            JSONObject json = new JSONObject(response);
            rs.setSuccess(json.optBoolean("result"));
            rs.setCode(json.optInt("code", rs.getCode()));
            rs.setMessage(json.optString("errmsg", null));
            String errcode = json.optString("errcode", null);
            if (errcode != null && !errcode.isEmpty()) {
                rs.setErrorCode(errcode);
            }
        } catch (JSONException e) {
            rs.setSuccess(false);
            rs.setErrorCode(e.getMessage());
        }
        return rs;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", code=" + code + ", errorCode=" + errorCode
                + ", message=" + message + "}";
    }
}
