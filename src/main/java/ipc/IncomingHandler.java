/*
 * Handler bound to the given looper that passes every incoming message, together with its owning
 * IpcMessenger, to IpcMessenger.handleResponse.
 */
package ipc;

import android.os.Looper;
import android.os.Message;

import internal.BaseHandler;

final class IncomingHandler extends BaseHandler {
    final IpcMessenger owner;

    IncomingHandler(IpcMessenger owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        IpcMessenger.handleResponse(owner, message);
    }
}
