/*
 * Delivers a typed result on success, or an error code and message.
 */
package app.api;

/**
 * 系统回调通用接口
 *    - 如果业务处理成功，则传递相应对象
 *    - 如果业务处理失败，则传递相应的错误码以及错误信息
 */

public interface ResultCallback<T> {

    public void onSuccess(T result);

    public void onFailed(int errorCode, String errorMessage);

}
