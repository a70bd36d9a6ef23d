/*
 * Abstract callback set for the stages of a download. Only onProgress and onCompleted receive the
 * TransferInfo, and onProgress also gets the size read so far and the total size.
 */
package listener;

import download.TransferInfo;

/**
 * Base of the download listeners: one call for each step of a transfer.
 */
public abstract class TransferListener {

    public abstract void onPending();

    public abstract void onStarted();

    public abstract void onConnected();

    public abstract void onProgress(TransferInfo info, int totalReadSize, int totalSize);

    public abstract void onCompleted(TransferInfo info);

    public abstract void onPaused();

    public abstract void onCanceled();

    public abstract void onWarn();
}
