/*
 * Stand-in for the set-top box's firmware: the callback through which its "ixneno" service reports
 * playback, hand-written in the shape aidl gives, with only the methods the player implements.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISaganoManagerCallback extends IInterface {
    void onTuneRestart() throws RemoteException;

    void onTuneError(int error_code, int param_value) throws RemoteException;

    void onTuneSignalLevel(double current_level, double max_level) throws RemoteException;

    void onVideoSize(int width, int height, int aspectX, int aspectY) throws RemoteException;

    void onAudioNum(int num) throws RemoteException;

    void onCaptionNum(int num) throws RemoteException;

    void onCaption(String caption) throws RemoteException;

    abstract class Stub extends Binder implements ISaganoManagerCallback {
        private static final String DESCRIPTOR = "android.app.ISaganoManagerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
