/*
 * Callback that receives either two result strings or an error code with a message.
 */
package app.callback;

public interface TwoStringListener {
        void onResult(String str1, String str2);
        void onError(String errorCode, String msg);
    }
