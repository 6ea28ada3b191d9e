/*
 * Stand-in for the set-top box's firmware: the interface of its "ixneno" service, hand-written in
 * the shape aidl gives, with only the methods the player calls. The box itself is not rebuilt;
 * stubs/box holds a small service that implements this over folders on this machine.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISaganoManager extends IInterface {
    int getFreeSpace(int hdd) throws RemoteException;

    String[] getFolderList(int hdd) throws RemoteException;

    SaganoRecordInfo[] getRecordList(int hdd, String folder, int sortType) throws RemoteException;

    String getHddPath(int hdd) throws RemoteException;

    void play(int hdd, String folder, int id, String filename, int pos) throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void selectAudio(int index) throws RemoteException;

    void selectCaption(int index) throws RemoteException;

    boolean isRecording(int tuner) throws RemoteException;

    void registerCallback(ISaganoManagerCallback cb) throws RemoteException;

    void unregisterCallback(ISaganoManagerCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements ISaganoManager {
        private static final String DESCRIPTOR = "android.app.ISaganoManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISaganoManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISaganoManager) {
                return (ISaganoManager) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
