package privaza.android.baselib.model;

/**
 * The answer of a customer request: the response text and its code.
 */
public class ResponseModel {
    private String response;
    private String responseCodeString;

    public String getResponse() {
        return response;
    }

    public String getResponseCodeString() {
        return responseCodeString;
    }
}
