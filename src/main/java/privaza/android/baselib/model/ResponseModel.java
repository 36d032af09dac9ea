package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * The answer of a customer request: the response text and its code.
 */
public class ResponseModel implements Serializable {
    private String response;
    private String responseCodeString;

    public String getResponse() {
        return response;
    }

    public String getResponseCodeString() {
        return responseCodeString;
    }
}
