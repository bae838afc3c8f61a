/*
 * Enum mapping three constants to fixed string keys, which getUrlType returns.
 */
package renbenix.util.enums;

public enum URLType {
    ACCESSTOKEN("accessToken"),
    RENBENIX("renbenix"),
    USERID("userId");

    private final String urlType;

    URLType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrlType() {
        return urlType;
    }
}
