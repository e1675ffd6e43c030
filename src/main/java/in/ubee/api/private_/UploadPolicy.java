/*
 * Holds the upload URL, key and signed credentials that S3Uploader sends as form fields. Each
 * field is mapped from a JSON key through JsonModel.JsonField annotations, and the setters allow
 * filling it without JSON.
 */
package in.ubee.api.private_;

import in.ubee.models.util.JsonModel;

public class UploadPolicy extends JsonModel {
    @JsonModel.JsonField(name = "url")
    private String url;
    @JsonModel.JsonField(name = "key")
    private String key;
    @JsonModel.JsonField(name = "aws_access_key_id")
    private String awsAccessKeyId;
    @JsonModel.JsonField(name = "policy")
    private String policy;
    @JsonModel.JsonField(name = "signature")
    private String signature;

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setUrl(String value) {
        url = value;
    }

    public void setKey(String value) {
        key = value;
    }

    public void setAwsAccessKeyId(String value) {
        awsAccessKeyId = value;
    }

    public void setPolicy(String value) {
        policy = value;
    }

    public void setSignature(String value) {
        signature = value;
    }

    /**
     * Checks the four values S3Uploader writes as signed form fields; url is not part of the
     * check. An empty key still counts as complete.
     */
    public boolean isComplete() {
        return awsAccessKeyId != null && key != null && policy != null && signature != null;
    }
}
