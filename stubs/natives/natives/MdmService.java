package natives;

import android.os.Binder;
import android.os.Parcel;

import com.rp.mdm.IRPMDMInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device-management app's service (action "com.rp.mdm.service", package
 * "com.rp.mdm"), which the host binds: a plain Binder that keeps the activation code set for each
 * slot and gives it back ("" for a slot never set). Any other call is logged and left unanswered.
 */
public class MdmService extends Binder {
    // IRPMDMInterface's transaction codes for setActivationCode and getActivationCode.
    static final int SET_ACTIVATION_CODE = 28;
    static final int GET_ACTIVATION_CODE = 29;

    private final Map<Integer, String> codes = new ConcurrentHashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(IRPMDMInterface.DESCRIPTOR);
        if (code == SET_ACTIVATION_CODE) {
            int slot = data.readInt();
            String value = data.readString();
            NativeLog.call("mdm", "setActivationCode", slot, value);
            codes.put(slot, value == null ? "" : value);
            reply.writeNoException();
            reply.writeInt(1);
            return true;
        }
        if (code == GET_ACTIVATION_CODE) {
            int slot = data.readInt();
            NativeLog.call("mdm", "getActivationCode", slot);
            reply.writeNoException();
            reply.writeString(codes.getOrDefault(slot, ""));
            return true;
        }
        NativeLog.call("mdm", "transact", code);
        return false;
    }
}
