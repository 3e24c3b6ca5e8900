// Stand-in for the QQ open SDK (not served by any registry): an error code.
package com.tencent.tauth;

public class UiError {
    public final int errorCode;

    public UiError(int errorCode) {
        this.errorCode = errorCode;
    }
}
