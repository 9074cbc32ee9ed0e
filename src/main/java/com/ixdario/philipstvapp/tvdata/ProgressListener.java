/*
 * Progress lifecycle callbacks: start, progress as an int, item lists with or without an index,
 * and then finish, cancel or failure with an int code.
 */
package com.ixdario.philipstvapp.tvdata;

import java.util.List;

public interface ProgressListener {
    void onCancel();
    void onFailure(int i);
    void onFinish();
    void onItems(List list);
    void onItemsAt(List list, int i);
    void onProgress(int i);
    void onStart();
}
