/*
 * Callback contract reporting whether a social share attempt failed or succeeded.
 */
package jp.co.dravalor.social;

public interface ISocialCallback {

    //失敗
    void OnFailure();

    //成功
    void OnSuccess();
}
