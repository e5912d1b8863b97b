package com.raldefen.modun.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {
    private final List<String> calls = new ArrayList<>();

    private final ICleanupCallback.Stub callback = new ICleanupCallback.Stub() {
        @Override
        public void onCleanupDone(float cleanSize, List<String> pkgNameList) {
            calls.add("done " + cleanSize + " " + pkgNameList);
        }
    };

    @Test
    public void cleanupCallbackGoesThroughItsProxy() throws RemoteException {
        assertSame(callback, ICleanupCallback.Stub.asInterface(callback));
        // A binder that holds no local interface, as one from another process.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return callback.transact(code, data, reply, flags);
            }
        };
        ICleanupCallback proxy = ICleanupCallback.Stub.asInterface(remote);
        proxy.onCleanupDone(2.5f, Arrays.asList("a", "b"));
        assertSame(remote, proxy.asBinder());
        assertEquals("[done 2.5 [a, b]]", calls.toString());
    }

    @Test
    public void cleanupSessionRegistersCallbacksOneWay() throws RemoteException {
        ICleanupSession.Stub session = new ICleanupSession.Stub() {
            @Override
            public void registerCallback(int cleanType, ICleanupCallback cb) throws RemoteException {
                calls.add("register " + cleanType);
                cb.onCleanupDone(1f, null);
            }

            @Override
            public void registerCallbackWithList(int cleanType, List<String> pkgNameList, ICleanupCallback cb) {
                calls.add("list " + cleanType + " " + pkgNameList + " " + cb);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        ICleanupSession proxy = ICleanupSession.Stub.asInterface(session);
        proxy.registerCallback(3, callback);
        proxy.registerCallbackWithList(4, Arrays.asList("p"), null);
        assertEquals("[register 3, done 1.0 null, list 4 [p] null]", calls.toString());
    }

    @Test
    public void daemonSessionCarriesAllSevenCalls() throws RemoteException {
        IDaemonSession.Stub session = new IDaemonSession.Stub() {
            public void scheduleCheck(List<String> pkgNameList, int event) {
                calls.add("check " + pkgNameList + " " + event);
            }

            public void setProtectedPackages(List<String> pkgNameList) {
                calls.add("protect " + pkgNameList);
            }

            public void fetchPackages(int listId, List<String> pkgNameList) {
                pkgNameList.add("list" + listId);
            }

            public boolean isRunning() {
                return true;
            }

            public void setIntervalMillis(long time) {
                calls.add("interval " + time);
            }

            public void setPackageLists(List<String> protectedlist, List<String> blacklist) {
                calls.add("lists " + protectedlist + " " + blacklist);
            }

            public void attachListener(IBinder caller, String packageName) {
                calls.add("attach " + (caller == callback) + " " + packageName);
            }

            public IBinder asBinder() {
                return this;
            }
        };
        IDaemonSession proxy = IDaemonSession.Stub.asInterface(session);
        proxy.scheduleCheck(Arrays.asList("a"), 5);
        proxy.setProtectedPackages(Arrays.asList("b"));
        List<String> fetched = new ArrayList<>(Arrays.asList("stale"));
        proxy.fetchPackages(7, fetched);
        assertEquals("[list7]", fetched.toString());
        assertTrue(proxy.isRunning());
        proxy.setIntervalMillis(60000L);
        proxy.setPackageLists(Arrays.asList("p"), Arrays.asList("q"));
        proxy.attachListener(callback, "pkg");
        assertEquals("[check [a] 5, protect [b], interval 60000, lists [p] [q], attach true pkg]", calls.toString());
    }
}
