// Stand-in for Play services' certificate-data interface (ICertData)
package n1;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface j1_2 {
    int d() throws RemoteException;

    IObjectWrapper i() throws RemoteException;
}
