package com.webank.facelight.ui;

/**
 * The verification's mode and its current status; each change of status goes to the listener,
 * on the thread that made it.
 */
public class FaceVerifyStatus {
    /** How liveness is checked: REFLECTION (screen light reflected by the face) or ACT (actions). */
    public enum Mode {
        REFLECTION, ACT
    }

    /**
     * PREVIEW: camera starting; FINDFACE: looking for the face; LIVE: liveness running; UPLOAD:
     * data going to the server; FINISHED: the result was reported.
     */
    public enum Status {
        PREVIEW, FINDFACE, LIVE, UPLOAD, FINISHED
    }

    /** Hears each status change. */
    public interface StatusListener {
        void onStatusChanged(Status status);
    }

    private final StatusListener listener;
    private volatile Status status = Status.PREVIEW;

    public FaceVerifyStatus(StatusListener listener) {
        this.listener = listener;
    }

    public Status getStatus() {
        return status;
    }

    /** Sets the status and tells the listener. */
    public void setStatus(Status status) {
        this.status = status;
        listener.onStatusChanged(status);
    }
}
